/*
 * Holds twelve nullable Android device and app attributes as a value that cannot change once
 * built. The nested builder stores each field through a chainable setter, and build() passes all
 * twelve to the private constructor. equals, hashCode and toString each walk the fields in the
 * same fixed order and treat null as a value of its own. So two instances with the same fields,
 * nulls included, compare equal and hash alike. Getters hand back the stored references directly.
 */
package clientinfo;

/**
 * The constructor is private, so instances come from the nested builder's build(), and the final
 * fields fix them for good.
 */
final class AndroidClientInfoValue extends AndroidClientInfo {
  /**
   * Boxed so it can be left unset; a null here is compared and hashed like any other value.
   */
  private final Integer sdkVersion;
  private final String model;
  private final String hardware;
  private final String device;
  private final String product;
  private final String osBuild;
  private final String manufacturer;
  private final String fingerprint;
  private final String locale;
  private final String country;
  private final String mccMnc;
  private final String applicationBuild;

  @Override
  public String getApplicationBuild() {
    return applicationBuild;
  }

  @Override
  public String getCountry() {
    return country;
  }

  @Override
  public String getDevice() {
    return device;
  }

  @Override
  public String getFingerprint() {
    return fingerprint;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AndroidClientInfo is accepted, not only this class, and the other side is read through
    // its getters, so a different implementation with matching getter results compares equal.
    if (o instanceof AndroidClientInfo) {
      AndroidClientInfo that = (AndroidClientInfo) o;
      // A field pair matches when both sides are null or when equals() on this side's value holds;
      // the && chain stops at the first mismatch.
      return ((this.sdkVersion == null) ? (that.getSdkVersion() == null) : this.sdkVersion.equals(that.getSdkVersion()))
          && ((this.model == null) ? (that.getModel() == null) : this.model.equals(that.getModel()))
          && ((this.hardware == null) ? (that.getHardware() == null) : this.hardware.equals(that.getHardware()))
          && ((this.device == null) ? (that.getDevice() == null) : this.device.equals(that.getDevice()))
          && ((this.product == null) ? (that.getProduct() == null) : this.product.equals(that.getProduct()))
          && ((this.osBuild == null) ? (that.getOsBuild() == null) : this.osBuild.equals(that.getOsBuild()))
          && ((this.manufacturer == null) ? (that.getManufacturer() == null) : this.manufacturer.equals(that.getManufacturer()))
          && ((this.fingerprint == null) ? (that.getFingerprint() == null) : this.fingerprint.equals(that.getFingerprint()))
          && ((this.locale == null) ? (that.getLocale() == null) : this.locale.equals(that.getLocale()))
          && ((this.country == null) ? (that.getCountry() == null) : this.country.equals(that.getCountry()))
          && ((this.mccMnc == null) ? (that.getMccMnc() == null) : this.mccMnc.equals(that.getMccMnc()))
          && ((this.applicationBuild == null) ? (that.getApplicationBuild() == null) : this.applicationBuild.equals(that.getApplicationBuild()));
    }
    // Null lands here too, since instanceof is false for null.
    return false;
  }

  @Override
  public String getHardware() {
    return hardware;
  }

  @Override
  public String getLocale() {
    return locale;
  }

  @Override
  public String getManufacturer() {
    return manufacturer;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in equals' order, multiplies by 1000003 and then XORs in the
    // field's hash, counting null as 0; int overflow just wraps. With only sdkVersion=1 set, the
    // first step gives 1*1000003 = 1000003, XOR 1 gives 1000002, and the other eleven steps only
    // multiply by 1000003. Equal instances therefore always hash alike.
    int h = 1;
    h *= 1000003;
    h ^= (sdkVersion == null) ? 0 : sdkVersion.hashCode();
    h *= 1000003;
    h ^= (model == null) ? 0 : model.hashCode();
    h *= 1000003;
    h ^= (hardware == null) ? 0 : hardware.hashCode();
    h *= 1000003;
    h ^= (device == null) ? 0 : device.hashCode();
    h *= 1000003;
    h ^= (product == null) ? 0 : product.hashCode();
    h *= 1000003;
    h ^= (osBuild == null) ? 0 : osBuild.hashCode();
    h *= 1000003;
    h ^= (manufacturer == null) ? 0 : manufacturer.hashCode();
    h *= 1000003;
    h ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
    h *= 1000003;
    h ^= (locale == null) ? 0 : locale.hashCode();
    h *= 1000003;
    h ^= (country == null) ? 0 : country.hashCode();
    h *= 1000003;
    h ^= (mccMnc == null) ? 0 : mccMnc.hashCode();
    h *= 1000003;
    h ^= (applicationBuild == null) ? 0 : applicationBuild.hashCode();
    return h;
  }

  @Override
  public String getOsBuild() {
    return osBuild;
  }

  @Override
  public String getProduct() {
    return product;
  }

  @Override
  public String getMccMnc() {
    return mccMnc;
  }

  @Override
  public String getModel() {
    return model;
  }

  @Override
  public Integer getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public String toString() {
    // Each field prints as name=value in declaration order, and a null field prints as the text
    // null.
    return "AndroidClientInfo{"
        + "sdkVersion=" + sdkVersion + ", "
        + "model=" + model + ", "
        + "hardware=" + hardware + ", "
        + "device=" + device + ", "
        + "product=" + product + ", "
        + "osBuild=" + osBuild + ", "
        + "manufacturer=" + manufacturer + ", "
        + "fingerprint=" + fingerprint + ", "
        + "locale=" + locale + ", "
        + "country=" + country + ", "
        + "mccMnc=" + mccMnc + ", "
        + "applicationBuild=" + applicationBuild
        + "}";
  }

  /**
   * Stores the arguments as given, with no null checks.
   */
  private AndroidClientInfoValue(Integer sdkVersion, String model, String hardware,
      String device, String product, String osBuild, String manufacturer, String fingerprint,
      String locale, String country, String mccMnc, String applicationBuild) {
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
    this.locale = locale;
    this.country = country;
    this.mccMnc = mccMnc;
    this.applicationBuild = applicationBuild;
  }

  /**
   * Mutable accumulator whose fields all start null. build() may be called repeatedly, and each
   * call makes a new instance from the current values, so later setter calls leave instances
   * already built unchanged.
   */
  static final class AndroidClientInfoValueBuilder extends AndroidClientInfoBuilder {
    private Integer sdkVersion;
    private String model;
    private String hardware;
    private String device;
    private String product;
    private String osBuild;
    private String manufacturer;
    private String fingerprint;
    private String locale;
    private String country;
    private String mccMnc;
    private String applicationBuild;
    @Override
    public AndroidClientInfo build() {
      return new AndroidClientInfoValue(this.sdkVersion, this.model, this.hardware, this.device,
          this.product, this.osBuild, this.manufacturer, this.fingerprint, this.locale,
          this.country, this.mccMnc, this.applicationBuild);
    }
    /**
     * Each setter overwrites the earlier value, takes null to clear it, and returns this builder
     * so calls can be chained.
     */
    @Override
    public AndroidClientInfoBuilder setApplicationBuild(String applicationBuild) {
      this.applicationBuild = applicationBuild;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setCountry(String country) {
      this.country = country;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setDevice(String device) {
      this.device = device;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setHardware(String hardware) {
      this.hardware = hardware;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setLocale(String locale) {
      this.locale = locale;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setManufacturer(String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setMccMnc(String mccMnc) {
      this.mccMnc = mccMnc;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setModel(String model) {
      this.model = model;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setOsBuild(String osBuild) {
      this.osBuild = osBuild;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setProduct(String product) {
      this.product = product;
      return this;
    }
    @Override
    public AndroidClientInfoBuilder setSdkVersion(Integer sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }
  }
}
