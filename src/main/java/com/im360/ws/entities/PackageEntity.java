/*
 * Wraps one native package record through a handle. Every field, from id and name to file,
 * thumbnails, keywords, text, urls, place, coordinates and dates, is read and written directly in
 * native memory, with no Java-side copy. The no-argument constructor creates and initialises its
 * own record. The handle constructor adopts a record and initialises it only when the handle is
 * non-zero. finalize frees the record when the handle is positive and owned, and getJson and
 * parseJson convert the whole record to and from JSON in native code.
 */
package com.im360.ws.entities;

public class PackageEntity implements IEntity {

	private long _handle;
	/**
	 * When false, the finalizer leaves the record alone. takeOwnership sets it, and nothing clears
	 * it again.
	 */
	private boolean _myHandle;

	public PackageEntity() {
		_handle = jniCreate();
		this._myHandle = true;

		// jniInit runs here too, so a new record gets the same setup as an adopted one.
		jniInit(_handle);
	}

	public PackageEntity(long handle, boolean takeOwnership) {
		_handle = handle;
		this._myHandle = takeOwnership;

		// A zero handle skips initialisation, and getters and setters then pass zero to native
		// code.
		if (_handle != 0)
			jniInit(_handle);
	}

	public void takeOwnership() {
		this._myHandle = true;
	}

	@Override
	protected void finalize() throws Throwable {
		// A zero or negative handle is never freed, and an unowned one is left to whoever owns it.
		if (_handle > 0 && this._myHandle)
			jniDestroy(this._handle);

		super.finalize();
	}

	@Override
	public void clear() {
		// Resets only native data; the handle and the ownership flag stay as they were.
		jniClear(this._handle);
	}

	@Override
	public long getNativeHandle() {
		return _handle;
	}

	@Override
	public long getKey() {
		// Returns the native package id, so the key follows setPackageId.
		return getPackageId();
	}

	public long getPackageId() {
		// Read from native code on every call; nothing is cached in Java.
		return jniGetPackageId(_handle);
	}

	public void setPackageId(long packageId) {
		jniSetPackageId(_handle, packageId);
	}

	public String getPackageName() {
		return jniGetPackageName(_handle);
	}

	public void setPackageName(String value) {
		// Strings go to native code as given; null or empty values are not checked here.
		jniSetPackageName(_handle, value);
	}

	public String getPackageFile() {
		return jniGetPackageFile(_handle);
	}

	public void setPackageFile(String value) {
		jniSetPackageFile(_handle, value);
	}

	public String getPackageThumb() {
		return jniGetPackageThumb(_handle);
	}

	public void setPackageThumb(String value) {
		jniSetPackageThumb(_handle, value);
	}

	public String getPackageThumb2x() {
		// The 2x thumb and its url are fields separate from the plain thumb and thumb url.
		return jniGetPackageThumb2x(_handle);
	}

	public void setPackageThumb2x(String value) {
		jniSetPackageThumb2x(_handle, value);
	}

	public String getPackageKeywords() {
		return jniGetPackageKeywords(_handle);
	}

	public void setPackageKeywords(String value) {
		jniSetPackageKeywords(_handle, value);
	}

	public String getPackageDescription() {
		return jniGetPackageDescription(_handle);
	}

	public void setPackageDescription(String value) {
		jniSetPackageDescription(_handle, value);
	}

	public String getPackageStart() {
		// Start is held as a string, with no parsing or format check on the Java side.
		return jniGetPackageStart(_handle);
	}

	public void setPackageStart(String value) {
		jniSetPackageStart(_handle, value);
	}

	public String getPackageUrl() {
		return jniGetPackageUrl(_handle);
	}

	public void setPackageUrl(String value) {
		jniSetPackageUrl(_handle, value);
	}

	public String getPackageThumbUrl() {
		return jniGetPackageThumbUrl(_handle);
	}

	public void setPackageThumbUrl(String value) {
		jniSetPackageThumbUrl(_handle, value);
	}

	public String getPackageThumb2xUrl() {
		return jniGetPackageThumb2xUrl(_handle);
	}

	public void setPackageThumb2xUrl(String value) {
		jniSetPackageThumb2xUrl(_handle, value);
	}

	public String getPackageCity() {
		return jniGetPackageCity(_handle);
	}

	public void setPackageCity(String value) {
		jniSetPackageCity(_handle, value);
	}

	public String getPackageState() {
		return jniGetPackageState(_handle);
	}

	public void setPackageState(String value) {
		jniSetPackageState(_handle, value);
	}

	public String getPackageCountry() {
		return jniGetPackageCountry(_handle);
	}

	public void setPackageCountry(String value) {
		jniSetPackageCountry(_handle, value);
	}

	public double getPackageLatitude() {
		// No Java-side range check is made; a value such as I3dWs.LNG_LAT_EMPTY is returned
		// exactly as stored.
		return jniGetPackageLatitude(_handle);
	}

	public void setPackageLatitude(double value) {
		jniSetPackageLatitude(_handle, value);
	}

	public double getPackageLongitude() {
		return jniGetPackageLongitude(_handle);
	}

	public void setPackageLongitude(double value) {
		// Longitude is set separately from latitude, so calling only one setter updates only half
		// of the pair.
		jniSetPackageLongitude(_handle, value);
	}

	public String getPackageDateAdded() {
		// Dates are plain strings here, as in the channel entity.
		return jniGetPackageDateAdded(_handle);
	}

	public void setPackageDateAdded(String value) {
		jniSetPackageDateAdded(_handle, value);
	}

	public String getPackageDateUpdated() {
		return jniGetPackageDateUpdated(_handle);
	}

	public void setPackageDateUpdated(String value) {
		jniSetPackageDateUpdated(_handle, value);
	}

	@Override
	public String getJson() {
		// Native code builds the JSON from the whole record.
		return jniGetJson(_handle);
	}

	@Override
	public void parseJson(String json) {
		// Overwrites native fields from the text; the Java handle itself is not changed.
		jniParseJson(_handle, json);
	}

	private native long jniCreate();

	private native long jniDestroy(long handle);

	private native void jniInit(long handle);

	private native void jniClear(long handle);

	private native long jniGetPackageId(long handle);

	private native void jniSetPackageId(long handle, long packageId);

	private native String jniGetPackageName(long handle);

	private native void jniSetPackageName(long handle, String packageName);

	private native String jniGetPackageFile(long handle);

	private native void jniSetPackageFile(long handle, String packageFile);

	private native String jniGetPackageThumb(long handle);

	private native void jniSetPackageThumb(long handle, String packageThumb);

	private native String jniGetPackageThumb2x(long handle);

	private native void jniSetPackageThumb2x(long handle, String packageThumb2x);

	private native String jniGetPackageKeywords(long handle);

	private native void jniSetPackageKeywords(long handle, String packageKeywords);

	private native String jniGetPackageDescription(long handle);

	private native void jniSetPackageDescription(long handle, String packageDescription);

	private native String jniGetPackageStart(long handle);

	private native void jniSetPackageStart(long handle, String packageStart);

	private native String jniGetPackageUrl(long handle);

	private native void jniSetPackageUrl(long handle, String packageUrl);

	private native String jniGetPackageThumbUrl(long handle);

	private native void jniSetPackageThumbUrl(long handle, String packageThumbUrl);

	private native String jniGetPackageThumb2xUrl(long handle);

	private native void jniSetPackageThumb2xUrl(long handle, String packageThumb2xUrl);

	private native String jniGetPackageCity(long handle);

	private native void jniSetPackageCity(long handle, String packageCity);

	private native String jniGetPackageState(long handle);

	private native void jniSetPackageState(long handle, String packageState);

	private native String jniGetPackageCountry(long handle);

	private native void jniSetPackageCountry(long handle, String packageCountry);

	private native double jniGetPackageLatitude(long handle);

	private native void jniSetPackageLatitude(long handle, double packageLatitude);

	private native double jniGetPackageLongitude(long handle);

	private native void jniSetPackageLongitude(long handle, double packageLongitude);

	private native String jniGetPackageDateAdded(long handle);

	private native void jniSetPackageDateAdded(long handle, String packageDateAdded);

	private native String jniGetPackageDateUpdated(long handle);

	private native void jniSetPackageDateUpdated(long handle, String packageDateUpdated);

	private native String jniGetJson(long handle);

	private native void jniParseJson(long handle, String json);
}
