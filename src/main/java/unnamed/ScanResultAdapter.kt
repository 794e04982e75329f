/*
 * Wraps one delegate object and acts as whichever role its constructor set up: document-scan and
 * barcode-activity result handling, cast session analytics, an animation curve, an
 * annotation-argument visitor filling a header, barcode field accessors, task completion, a
 * polynomial transform and several view helpers. Each constructor fixes `kind` and stores a
 * delegate of one type. Each method then casts `delegate` to the type it expects, so calling a
 * method on an instance from a non-matching constructor fails at the cast. Only `onSuccess` and
 * `toString` branch on `kind`; every other method relies on the delegate's type alone.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.recyclerview.widget.RecyclerView
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity
import java.util.ArrayList
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

class ScanResultAdapter : AnnotationArgumentVisitor, SessionEventListener, ActivityResultHandler, SuccessListener,
	FailureListener, FiniteAnimationCurve, AnimationCurve, BarcodeSource {
	val kind: Int
	var delegate: Any?

	constructor(table: TypeTableProto) {
		kind = 18
		var types: List<TypeProto> = table.typeList
		if ((table.bitField and 1) == 1) {
			val firstNullable: Int = table.firstNullable
			// Every type from the first nullable index on is rebuilt as nullable.
			types = types.mapIndexed { index, type ->
				if (index >= firstNullable) {
					val builder = TypeProto.newBuilder(type)
					builder.bitField = builder.bitField or 2
					builder.nullable = true
					val nullableType = builder.buildPartial()
					// `buildPartial` skips the required-field check, so this explicit check raises
					// `ProtoBuildException` for an incomplete rebuilt type.
					if (!nullableType.isInitialized()) {
						throw ProtoBuildException(23)
					}
					nullableType
				} else {
					type
				}
			}
		}
		delegate = types
	}

	/**
	 * The caller chooses `kind` and `delegate` together; nothing checks that they match.
	 */
	constructor(kind: Int, delegate: Any?) {
		this.kind = kind
		this.delegate = delegate
	}

	/**
	 * Kind 5: builds `count` polynomials from the same params for `forwardTransform` and
	 * `toString`. A count of 0 gives an empty array.
	 */
	constructor(params: MatrixParams) {
		kind = 5
		val count: Int = params.count
		delegate = Array(count) { Polynomial(params) }
	}

	/**
	 * `marker` is not stored and the delegate is null, so methods that cast the delegate to a
	 * non-null type fail.
	 */
	constructor(marker: Char, kind: Int) {
		this.kind = kind
		delegate = null
	}

	/**
	 * `tag` only separates this signature from the others. Kind 11 gets a `Region` for
	 * `setRegion`, 16 a `TaskState` for the task methods and 24 an `EventRegistry`. Any other kind
	 * gets a `TimeWindow`.
	 */
	constructor(kind: Int, tag: Byte) {
		this.kind = kind
		delegate = when (kind) {
			11 -> Region()
			16 -> TaskState()
			24 -> EventRegistry()
			else -> {
				TimeWindow(500L)
			}
		}
	}

	constructor(view: View) {
		kind = 13
		// Both branches set kind 13; the modern controller is used from API 30, where
		// `WindowInsetsController` exists, and is also given the host view.
		if (Build.VERSION.SDK_INT >= 30) {
			val controller = InsetsControllerModern(15, view)
			controller.hostView = view
			delegate = controller
		} else {
			delegate = InsetsControllerLegacy(15, view)
		}
	}

	constructor(insetsController: WindowInsetsController) {
		kind = 13
		// Same kind 13 as the view constructor, but built around an existing controller with no
		// host view.
		val controller = InsetsControllerModern(15, null)
		controller.insetsController = insetsController
		delegate = controller
	}

	@Suppress("MAGIC_NUMBER")
	constructor(size: Int) {
		kind = 3
		// The array starts zero-filled; a negative size throws `NegativeArraySizeException`.
		delegate = IntArrayBox.of(IntArray(size))
	}

	@Suppress("MAGIC_NUMBER")
	constructor(dampingRatio: Float, stiffness: Float, threshold: AnimVector?) {
		kind = 20
		// (1.0f, 1500f, null) reuses the shared preset; any non-null threshold gives a
		// `VectorSpring`, even with those same numbers; anything else, such as (0.5f, 1500f,
		// null), gives a `CompositeHolder`. The four curve methods forward to the wrapping
		// `LoaderRegistry`.
		val spring = when {
			threshold == null && dampingRatio == 1.0f && stiffness == 1500.0f -> SpringPresets.standard
			threshold != null -> VectorSpring(dampingRatio, stiffness, threshold)
			else -> CompositeHolder(dampingRatio, stiffness)
		}
		delegate = LoaderRegistry(28, spring)
	}

	override fun onSuccess(result: Any?) {
		// Kind 15 only runs the pending action. Every other kind treats the delegate as the
		// document-scanning activity.
		when (kind) {
			15 -> {
				(delegate as PendingAction).run()
			}

			else -> {
				val activity = delegate as GmsDocumentScanningDelegateActivity
				val scanResult = result as DocumentScanResult?

				if (scanResult != null) {
					val intent = Intent()
					intent.putExtra(
						"extra_scanning_result",
						scanResult
					)
					activity.setResult(Activity.RESULT_OK, intent)
					val pages = scanResult.pages
					val pdf = scanResult.pdf
					// Page count comes from `pages` first, then the PDF, else 0. For example, null
					// pages and a 3-page PDF report 3.
					val size = if (pages != null) pages.size else if (pdf != null) pdf.pageCount else 0
					activity.g(
						ScanErrorCode.NO_ERROR,
						size
					)
					activity.finish()
				} else {
					// A null result neither sets an activity result nor calls `finish` here.
					activity.f()
				}
			}
		}

	}

	override fun onActivityResult(result: Any?) {
		val activity: Activity = delegate as GmsBarcodeScanningDelegateActivity
		val outcome = result as ActivityOutcome

		val data: Intent? = outcome.data
		// Success needs all three: RESULT_OK, non-null data and the barcode extra.
		if ((outcome.resultCode == Activity.RESULT_OK) &&
			(data != null) &&
			data.hasExtra("extra_barcode_result")
		) {
			val byteArrayExtra = data.getByteArrayExtra("extra_barcode_result")
			Checks.notNull(byteArrayExtra)
			val creator: Parcelable.Creator<BarcodeParcel> = BarcodeParcel.CREATOR
			Checks.notNull(creator)
			val parcel = Parcel.obtain()
			parcel.unmarshall(
				byteArrayExtra!!,
				0,
				byteArrayExtra.size
			)
			// `unmarshall` leaves the read position at the end of the data, so it is reset before
			// the creator reads.
			parcel.setDataPosition(0)
			val entity: ParcelableEntity = creator.createFromParcel(parcel)
			parcel.recycle()
			val barcodeParcel = entity as BarcodeParcel
			BarcodeResultBridge.deliver(
				ScannedBarcode(CompositeHolder(27, barcodeParcel)),
				0
			)
		} else {
			// A missing data intent or a missing error extra both report code 13.
			BarcodeResultBridge.deliver(
				null,
				data?.getIntExtra("extra_error_code", 13) ?: 13
			)
		}
		// The activity is finished on both the success and the error path.
		activity.finish()
	}

	override fun durationNanos(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): Long {
		return (delegate as LoaderRegistry).durationNanos(
			initialValue,
			targetValue,
			initialVelocity
		)
	}

	/**
	 * Logs event 5 with the error code, then ends tracking.
	 */
	override fun onSessionEnded(session: Session, error: Int) {
		val analytics = delegate as SessionAnalytics
		val event = SessionEvent(5)
		event.code = error
		analytics.log(EventRecord(event))
		analytics.endTracking()
	}

	override fun isInfinite(): Boolean {
		return (delegate as LoaderRegistry).isInfinite()
	}

	override fun onSessionStarted(session: Session, sessionId: String) {
		val analytics = delegate as SessionAnalytics
		val castSession = session as CastSessionHandle
		val event = SessionEvent(4)
		analytics.log(EventRecord(event))
		// The tracker is attached to the session before the session id is compared.
		val tracker = analytics.tracker as SessionTracker?
		Checks.notNull(tracker)
		tracker!!.attach(castSession)
		val current = analytics.tracker as SessionTracker?
		Checks.notNull(current)
		val currentId = current!!.sessionId
		// With no id stored, the new id is adopted. A different id records transition 4, and an
		// equal id changes nothing. `TextUtils.equals` also accepts null arguments.
		if (currentId == null) {
			current.sessionId = sessionId
		} else if (!TextUtils.equals(
				sessionId,
				currentId
			)
		) {
			current.recordTransition(4)
		}

	}

	override fun valueAt(playTimeNanos: Long, initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector {
		return (delegate as LoaderRegistry).valueAt(playTimeNanos, initialValue, targetValue, initialVelocity)
	}

	/**
	 * Follows the same steps as `onSessionStarted`, but logs event 7 instead of 4.
	 */
	override fun onSessionResuming(session: Session, sessionId: String) {
		val analytics = delegate as SessionAnalytics
		val castSession = session as CastSessionHandle
		val event = SessionEvent(7)
		analytics.log(EventRecord(event))
		val tracker = analytics.tracker as SessionTracker?
		Checks.notNull(tracker)
		tracker!!.attach(castSession)
		val current = analytics.tracker as SessionTracker?
		Checks.notNull(current)
		val currentId = current!!.sessionId
		if (currentId == null) {
			current.sessionId = sessionId
		} else if (!TextUtils.equals(
				sessionId,
				currentId
			)
		) {
			current.recordTransition(4)
		}
	}

	override fun endVelocity(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector {
		return (delegate as LoaderRegistry).endVelocity(initialValue, targetValue, initialVelocity)
	}

	/**
	 * Logs event 4 and attaches the tracker, but skips the session-id comparison done on start and
	 * resume.
	 */
	override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
		val analytics = delegate as SessionAnalytics
		val castSession = session as CastSessionHandle
		val event = SessionEvent(4)
		analytics.log(EventRecord(event))
		val tracker = analytics.tracker as SessionTracker?
		Checks.notNull(tracker)
		tracker!!.attach(castSession)

	}

	override fun velocityAt(playTimeNanos: Long, initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector {
		return (delegate as LoaderRegistry).velocityAt(playTimeNanos, initialValue, targetValue, initialVelocity)
	}

	override fun onSessionEnding(session: Session) {
	}

	override fun visitClassLiteral(name: PropertyKey, value: ClassLiteral) {
	}

	@Suppress("CyclomaticComplexMethod", "LongMethod")
	override fun visitArray(name: PropertyKey): ArrayArgumentVisitor? {
		val key = name.asString()
		return if ("d1" == key) {
			StringArrayCollector(this, 0)
		} else if ("d2" == key) {
			StringArrayCollector(this, 1)
		} else {
			null
		}
	}

	/**
	 * Logs event 8 with the error code and ends tracking.
	 */
	override fun onSessionResumeFailed(session: Session, error: Int) {
		val analytics = delegate as SessionAnalytics
		val event = SessionEvent(8)
		event.code = error
		analytics.log(EventRecord(event))
		analytics.endTracking()
	}

	fun typeAt(index: Int): TypeProto {
		// Reads the list built by the table constructor; an index outside it throws
		// `IndexOutOfBoundsException`.
		return (delegate as List<*>)[index] as TypeProto
	}

	override fun onFailure(error: Throwable) {
	}

	/**
	 * Each known key sets one header field. A value of the wrong type returns early and leaves
	 * that field unchanged. "pn" and unknown keys are ignored.
	 */
	override fun visit(name: PropertyKey, value: Any?) {
		val header = delegate as HeaderReader
		val key = name.asString()
		when {
			"k" == key -> {
				header.kind = if (value is Int) {
					// An id missing from `byId` maps to `UNKNOWN` rather than null.
					HeaderKind.byId[value]
						?: HeaderKind.UNKNOWN
				} else {
					return
				}
			}

			"mv" == key -> {
				header.metadataVersion = if (value is IntArray) {
					value
				} else {
					return
				}
			}

			"xs" == key -> {
				header.extraString =
					if ((value is String) && value.isNotEmpty()) {
						value
					} else {
						return
					}
			}

			"xi" == key -> {
				header.extraInt = if (value is Int) {
					value
				} else {
					return
				}
			}

			"pn" == key -> {}
		}
	}

	/**
	 * Unlike the end and resume-failure handlers, this attaches the tracker and does not end
	 * tracking.
	 */
	override fun onSessionStartFailed(session: Session, error: Int) {
		val analytics = delegate as SessionAnalytics
		val castSession = session as CastSessionHandle
		val event = SessionEvent(6)
		event.code = error
		val record = EventRecord(event)
		analytics.log(record)
		val tracker = analytics.tracker as SessionTracker?
		Checks.notNull(tracker)
		tracker!!.attach(castSession)
	}

	/**
	 * Takes the min and max of x and y over the corner points. For example, (10,5), (30,8) and
	 * (12,40) give Rect(10, 5, 30, 40). An empty, non-null array returns the untouched sentinel
	 * values.
	 */
	override fun getBoundingBox(): Rect? {
		val points: Array<Point>? = (delegate as BarcodeFields).cornerPoints
		return if (points == null) {
			null
		} else {
			var minX = Int.MAX_VALUE
			var maxX = Int.MIN_VALUE
			var minY = Int.MAX_VALUE
			var maxY = Int.MIN_VALUE
			for (point in points) {
				minX = min(minX, point.x)
				maxX = max(maxX, point.x)
				minY = min(minY, point.y)
				maxY = max(maxY, point.y)
			}
			Rect(minX, minY, maxX, maxY)
		}
	}

	override fun onSessionStarting(session: Session) {
		val analytics = delegate as SessionAnalytics
		val castSession = session as CastSessionHandle
		val event = SessionEvent(2)
		// `modeFlag` is true only when the options mode equals 2.
		event.modeFlag = (analytics.options as AnalyticsOptions).mode == 2

		val record = EventRecord(event)
		analytics.log(record)
		val tracker = analytics.tracker as SessionTracker?
		Checks.notNull(tracker)
		tracker!!.attach(castSession)

		// The session receives the analytics route info after the tracker is attached.
		castSession.routeInfo = analytics.routeInfo as RouteInfo?

	}

	/**
	 * Logs event 9 with the reason and mode flag, then ends tracking.
	 */
	override fun onSessionSuspended(session: Session, reason: Int) {
		val analytics = delegate as SessionAnalytics
		val event = SessionEvent(9)
		event.code = reason
		event.modeFlag = (analytics.options as AnalyticsOptions).mode == 2
		analytics.log(EventRecord(event))
		analytics.endTracking()
	}

	override fun visitEnum(name: PropertyKey, enumClassId: ClassIdentifier, entryName: PropertyKey) {
	}

	/**
	 * Null arrays become empty lists and null entries inside them are skipped. The name entry
	 * stays null when the event has no name.
	 */
	override fun getCalendarEvent(): ApiService? {
		val event: CalendarEventParcel? = (delegate as BarcodeFields).calendarEvent

		return if (event == null)
			null
		else {
			var nameEntry: NameEntry? = null
			val name = event.name
			if (name != null) {
				nameEntry = NameEntry(
					name.givenName,
					name.middleName,
					name.familyName,
					0
				)
			}
			val sizes = event.sizes
			val sizeEntries = ArrayList<SizeEntry>()
			if (sizes != null) for (sizeParcel in sizes) {
				if (sizeParcel != null) {
					sizeEntries.add(
						SizeEntry(sizeParcel.number,
							sizeParcel.type)
					)
				}
			}
			val licenses = event.licenses
			val licenseEntries = ArrayList<DriverLicense>()
			if (licenses != null) for (licenseParcel in licenses) {
				if (licenseParcel != null) {
					licenseEntries.add(
						DriverLicense(licenseParcel.label,
							licenseParcel.value,
							licenseParcel.detail)
					)
				}
			}
			val links = event.links
			val linkList: List<String> = if (links != null)
				// `Arrays.asList` gives a fixed-size list backed by the links array, not a copy.
				Arrays.asList(*links)
			else
				ArrayList()
			val addresses = event.addresses
			val addressEntries = ArrayList<AddressEntry>()
			if (addresses != null) for (addressParcel in addresses) {
				if (addressParcel != null) {
					addressEntries.add(
						AddressEntry(addressParcel.lines)
					)
				}
			}
			ApiService(
				nameEntry, event.organization, event.title, sizeEntries, licenseEntries, linkList, addressEntries, 4
			)
		}
	}

	override fun getData(): ByteArray? = (delegate as BarcodeFields).data
	override fun getCornerPoints(): Array<Point>? = (delegate as BarcodeFields).cornerPoints
	override fun getRawData(): String? = (delegate as BarcodeFields).rawData

	/**
	 * The first completion wins: under the lock it marks the task completed, stores the error,
	 * wakes waiting threads and dispatches completion. A later call leaves the lock and reaches
	 * `Assertions.illegalState`.
	 */
	fun setError(error: Exception) {
		val state = delegate as TaskState
		synchronized(state.lock) {
			if (!state.completed) {
				state.completed = true
				state.error = error
				(state.lock as java.lang.Object).notifyAll()
				state.dispatchCompletion()
				return
			}
		}
		Assertions.illegalState("Cannot set the error on a completed task.")
	}

	fun setResult(result: Any?) {
		// `trySetResult` returning false means the task was already complete.
		if (!((delegate as TaskState).trySetResult(result))) Assertions.illegalState("Cannot set the result of a completed task.")
	}

	fun cancel() {
		if (!(delegate as TaskState).tryCancel()) Assertions.illegalState("Cannot cancel a completed task.")
	}

	override fun getDriverLicense(): DriverLicense? {
		val license = (delegate as BarcodeFields).driverLicense
		return if (license == null) null else DriverLicense(license.label, license.value, license.detail)
	}

	override fun getContactInfo(): ContactInfo? {
		val contact = (delegate as BarcodeFields).contactInfo
		if (contact == null) {
			return null
		}
		return ContactInfo(contact.text, contact.number)
	}

	override fun getUpdate(): UpdateInfo? {
		val update = (delegate as BarcodeFields).update
		if (update == null) {
			return null
		}
		return UpdateInfo(
			update.summary,
			update.description,
			update.location,
			update.organizer,
			update.status,
			update.start,
			update.end,
			update.timeZone,
			update.reminder
		)
	}

	suspend fun forward(item: FlowItem) {
		val sink = delegate as ValueSink
		sink.send(item)
		Assertions3.unreachable()
	}

	override fun getDrivingLicense(): DrivingLicense? {
		val license = (delegate as BarcodeFields).drivingLicense
		return if (license == null) {
			null
		} else {
			DrivingLicense(
				license.name,
				license.secret,
				license.mode,
				4
			)
		}

	}

	fun findClass(className: String): FileExporter? {
		val loader = delegate as ClassLoader
		var loaded: Class<*>? = null
		try {
			// Passing false means the class's static initializers are not run by this lookup.
			loaded = Class.forName(className, false, loader)
		} catch (e: ClassNotFoundException) {
			// A class the loader does not know yields no result.
		}
		// A missing class or a null record from `ReflectClassFactory` both yield null.
		if (loaded != null) {
			val record = ReflectClassFactory.create(loaded)
			if (record != null) {
				return FileExporter(record)
			}
		}
		return null
	}

	// In-place forward number-theoretic transform of every polynomial.
	fun forwardTransform() {
		val polynomials = delegate as Array<Polynomial>
		for (polynomial in polynomials) {
			val source = polynomial.coefficients as IntArray
			// Copies the coefficients into a new array so `polynomial.coefficients` is replaced
			// rather than modified in place. The loops index up to 255, so at least 256 entries
			// are needed.
			val length = ByteUtils.rangeSize(0, source.size)
			val coefficients = IntArray(length)
			System.arraycopy(source, 0, coefficients, 0, min(source.size, length))
			var zetaIndex = 0
			var span = 128
			// `span` halves from 128 down to 1, giving eight levels. Each level splits the 256
			// entries into blocks of 2×span. At span 128 there is one block, `j` runs 0 to 127 and
			// partners run 128 to 255.
			while (span > 0) {
				var start = 0
				while (start < 256) {
					// Incrementing before the read means the first zeta used is index 1. Over all
					// levels 1+2+…+128 = 255 zetas are used, indices 1 to 255.
					zetaIndex++
					val zeta = NttTables.zetas[zetaIndex]
					var j = start
					while (j < start + span) {
						val partner = j + span
						val product = Montgomery.reduce(zeta.toLong() * coefficients[partner])
						// Butterfly step: the partner gets a − t and the lower entry gets a + t,
						// where t is the reduced product.
						coefficients[partner] = coefficients[j] - product
						coefficients[j] += product
						j++
					}
					// `j` already stands at `start + span`, so adding `span` skips the upper half
					// just updated and moves to the next block.
					start = j + span
				}
				span = span ushr 1
			}
			polynomial.coefficients = coefficients
		}
	}

	fun removeViewAt(index: Int) {
		val recyclerView: ViewGroup = delegate as RecyclerView
		val childAt = recyclerView.getChildAt(index)
		// An index with no child skips the per-child steps but still calls `removeViewAt`.
		if (childAt != null) {
			RecyclerView.J(childAt)
			childAt.clearAnimation()
		}
		recyclerView.removeViewAt(index)
	}

	fun setRegion(bounds: IntBounds) {
		(delegate as Region).set(bounds.left, bounds.top, bounds.right, bounds.bottom)
	}

	override fun visitAnnotation(classId: ClassIdentifier, name: PropertyKey): AnnotationArgumentVisitor? {
		// Returning null skips nested annotation arguments.
		return null
	}

	override fun getDisplayValue(): String? = (delegate as BarcodeFields).displayValue
	override fun getFormat(): Int =
			(delegate as BarcodeFields).format

	override fun getUrl(): UrlEntry? {
		val url = (delegate as BarcodeFields).url
		return when {
			url == null -> null
			else -> {
				// Only the link is carried over; the second argument is always a zero byte.
				UrlEntry(url.link, 0.toByte())
			}
		}
	}

	override fun getSize(): SizeEntry? {
		val field = (delegate as BarcodeFields).size
		return when {
			field == null -> null
			else -> {
				SizeEntry(
					field.number,
					field.type
				)
			}
		}
	}

	override fun getPersonName(): PersonName? {
		val field = (delegate as BarcodeFields).personName
		return when {
			field == null -> null
			else -> {
				val givenName = field.givenName
				val familyName = field.familyName
				val startDate = field.startDate
				val endDate = field.endDate
				PersonName(
					field.fullName,
					givenName,
					familyName,
					if (startDate == null) null else NamePart(16),
					if (endDate != null) NamePart(16) else null
				)
			}
		}

	}

	override fun getGeoPoint(): GeoPoint? {
		val point = (delegate as BarcodeFields).geoPoint
		return if (point == null) {
			null
		} else {
			GeoPoint(point.latitude, point.longitude)
		}
	}

	override fun getValueType(): Int =
			(delegate as BarcodeFields).valueType

	/**
	 * Class literals, enums, nested annotations, `visitEnd` and failures are all ignored by this
	 * class.
	 */
	override fun visitEnd() {}

	override fun toString(): String {
		when (kind) {
			// Kind 5 prints each polynomial as "Inner Matrix i …", separated by ",\n" inside
			// brackets. Two polynomials give "\n[Inner Matrix 0 p0,\nInner Matrix 1 p1]", and none
			// gives "\n[]".
			5 -> {
				val polynomials: Array<Polynomial> = delegate as Array<Polynomial>
				var string = "\n["
				for (i in polynomials.indices) {
					string = "${string}Inner Matrix $i ${polynomials[i]}"
					if (i != polynomials.size - 1) {
						string = "$string,\n"
					}
				}
				return "$string]"
			}
			else -> {
				return super.toString()
			}
		}
	}


}
