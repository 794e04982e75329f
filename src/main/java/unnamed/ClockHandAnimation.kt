/*
 * Snaps a dial angle to an hour or minute step, reports that value to the picker, then moves the
 * clock's angle animation to a shifted angle.
 */
package unnamed

suspend fun clockHandAnimation(clock: ClockFace, angle: Float, animate: Boolean, spec: AnimationSpecHolder): Any {
    val picker = clock.picker
    // Snap the angle to a whole hour or minute step and report that value to the picker.
    if (picker.selectionMode() == 0) {
        // Example: angle 0 gives (0 + 1.8326) / 0.5236 ≈ 3.5, truncated to 3, so hour is 3 ×
        // 0.5236 ≈ 1.5708 and setHour gets 3, or 15 when PM.
        clock.hour = ((((angle + 1.8325957218792777) / 0.5235987901687622).toInt() % 12) % 12).toFloat() * 0.5235988f
        val hourAngle = clock.hour
        picker.setHour(((((hourAngle + 1.8325957218792777) / 0.5235987901687622).toInt() % 12) % 12) + (if (!ClockUtils.isPm(clock)) 0 else 12))
    } else {
        // Example: angle 0 gives (0 + 1.6232) / 0.1047 ≈ 15.5, truncated to 15, so minute ≈ 1.5708
        // and setMinute gets 15.
        clock.minute = (((angle + 1.6231562058117728) / 0.10471975803375244).toInt() % 60).toFloat() * 0.10471976f
        val minuteAngle = clock.minute
        picker.setMinute((((minuteAngle + 1.6231562058117728) / 0.10471975803375244).toInt() % 60))
    }

    // The quarter-turn offset and the added 6.2831855 keep the target angle non-negative.
    var newAngle = angle + (Math.PI.toFloat() / 2f)
    if (newAngle < 0f) {
        newAngle += 6.2831855f
    }
    return if (animate) {
        clock.angleAnimatable.animateTo(clock.snapAngle(newAngle), spec)
    } else {
        clock.angleAnimatable.snapTo(newAngle)
    }
}
