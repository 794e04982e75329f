/*
 * Holds one discovered DLNA renderer: its identity and description strings, its AV transport
 * service and an optional rendering control service. Equality and hashing cover all eight fields,
 * with model, manufacturer, ipAddress and renderingControl treated as nullable. toMap produces the
 * flat key-value form, with type fixed to "dlna" and the two control URLs.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;

public final class DlnaDevice {
  public final DlnaServiceInfo avTransport;
  public final String id;
  public final String ipAddress;
  public final String location;
  public final String manufacturer;
  public final String model;
  public final String name;
  /**
   * May be null when the device has no rendering control service; avTransport is dereferenced
   * without a check.
   */
  public final DlnaServiceInfo renderingControl;

  public DlnaDevice(
      String id,
      String name,
      String model,
      String manufacturer,
      String ipAddress,
      String location,
      DlnaServiceInfo avTransport,
      DlnaServiceInfo renderingControl) {
    this.id = id;
    this.name = name;
    this.model = model;
    this.manufacturer = manufacturer;
    this.ipAddress = ipAddress;
    this.location = location;
    this.avTransport = avTransport;
    this.renderingControl = renderingControl;
  }

  /**
   * id, name, location and avTransport are dereferenced directly, so they must be non-null; the
   * other four are compared null-safely.
   */
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof DlnaDevice)) {
        return false;
      }
      DlnaDevice dlnaDevice = (DlnaDevice) obj;
      if (!this.id.equals(dlnaDevice.id)
          || !this.name.equals(dlnaDevice.name)
          || !ObjectsUtil.areEqual(this.model, dlnaDevice.model)
          || !ObjectsUtil.areEqual(this.manufacturer, dlnaDevice.manufacturer)
          || !ObjectsUtil.areEqual(this.ipAddress, dlnaDevice.ipAddress)
          || !this.location.equals(dlnaDevice.location)
          || !this.avTransport.equals(dlnaDevice.avTransport)
          || !ObjectsUtil.areEqual(this.renderingControl, dlnaDevice.renderingControl)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Chains the fields with a 31 multiplier in field order, using 0 for a null nullable field, so
   * equal devices hash equally.
   */
  public final int hashCode() {
    int f = Hashing.combine(this.id.hashCode() * 31, 31, this.name);
    String str = this.model;
    int hashCode = (f + (str == null ? 0 : str.hashCode())) * 31;
    String str2 = this.manufacturer;
    int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
    String str3 = this.ipAddress;
    int f2 =
        Hashing.combine(
            (hashCode2 + (str3 == null ? 0 : str3.hashCode())) * 31, 31, this.location);
    int hashCode3 = (this.avTransport.hashCode() + f2) * 31;
    DlnaServiceInfo rendering = this.renderingControl;
    return hashCode3 + (rendering != null ? rendering.hashCode() : 0);
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder("DlnaDevice(id=");
    sb.append(this.id);
    sb.append(", name=");
    sb.append(this.name);
    sb.append(", model=");
    StringBuilderHelper.appendPair(sb, this.model, ", manufacturer=", this.manufacturer, ", ipAddress=");
    StringBuilderHelper.appendPair(sb, this.ipAddress, ", location=", this.location, ", avTransport=");
    sb.append(this.avTransport);
    sb.append(", renderingControl=");
    sb.append(this.renderingControl);
    sb.append(")");
    return sb.toString();
  }

  /**
   * renderControlURL is null when there is no rendering control, while controlURL always comes
   * from the transport service.
   */
  public final Map toMap() {
    DlnaServiceInfo rendering = this.renderingControl;
    return MapUtils.mapOf(
        new Pair("id", this.id),
        new Pair("name", this.name),
        new Pair("model", this.model),
        new Pair("manufacturer", this.manufacturer),
        new Pair("ipAddress", this.ipAddress),
        new Pair("type", "dlna"),
        new Pair("controlURL", this.avTransport.controlUrl),
        new Pair("renderControlURL", rendering != null ? rendering.controlUrl : null));
  }
}
