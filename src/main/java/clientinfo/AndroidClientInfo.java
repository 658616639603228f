/*
 * Read-only description of an Android client through twelve abstract getters, with the concrete
 * values supplied by whatever the builder builds. The SDK level is a boxed Integer, so it can be
 * null like the strings. builder() returns a new AndroidClientInfoValue builder on every call.
 */
package clientinfo;

/**
 * Twelve device fields, any of which may be null; values come from builder().
 */
public abstract class AndroidClientInfo {
  public abstract Integer getSdkVersion();

  public abstract String getModel();

  public abstract String getHardware();

  public abstract String getDevice();

  public abstract String getProduct();

  public abstract String getOsBuild();

  public abstract String getManufacturer();

  public abstract String getFingerprint();

  public abstract String getLocale();

  public abstract String getCountry();

  public abstract String getMccMnc();

  public abstract String getApplicationBuild();

  public static AndroidClientInfoBuilder builder() {
    return new AndroidClientInfoValue.AndroidClientInfoValueBuilder();
  }
}
