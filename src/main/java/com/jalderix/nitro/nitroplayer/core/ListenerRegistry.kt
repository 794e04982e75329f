/*
 * Keeps callbacks in a copy-on-write list, each paired with an id from an atomic counter. forEach
 * walks a snapshot, so callbacks may add or remove entries while it runs.
 */
package com.jalderix.nitro.nitroplayer.core

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class ListenerRegistry<T> {

	data class Entry<T>(
		val id: Long,
		val callback: T,
	)

	private val entries = CopyOnWriteArrayList<Entry<T>>()
	private val nextId = AtomicLong(0)

	fun add(callback: T): Long {
		/**
		 * Ids start at 1 and are never reused, so a stale id removes nothing.
		 */
		val id = nextId.incrementAndGet()
		entries.add(Entry(id, callback))
		return id
	}

	/** Adds [callback] and puts its removal in [removals], for an owner that goes before this registry does. */
	fun add(callback: T, removals: MutableList<() -> Unit>): Long {
		val id = add(callback)
		// Calling this closure after the entry is already gone just returns false.
		removals.add { remove(id) }
		return id
	}

	fun remove(id: Long): Boolean {
		for (entry in entries) {
			if (entry.id == id) {
				entries.remove(entry)
				return true
			}
		}
		return false
	}

	fun forEach(action: (T) -> Unit) {
		for (entry in entries) {
			action(entry.callback)
		}
	}

	fun clear() {
		entries.clear()
	}

	fun isEmpty(): Boolean {
		return entries.isEmpty()
	}
}
