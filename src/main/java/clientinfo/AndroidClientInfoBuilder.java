/*
 * Fluent setters, one for each AndroidClientInfo getter. Each returns the builder so that calls
 * can be chained, and the chain ends in build(), which yields the finished value. The setters take
 * the same types the getters return, including the boxed Integer for the SDK level, so null can be
 * passed for any field.
 */
package clientinfo;

/**
 * Builder of AndroidClientInfo values, from AndroidClientInfo.builder().
 */
public abstract class AndroidClientInfoBuilder {
  public abstract AndroidClientInfoBuilder setSdkVersion(Integer sdkVersion);

  public abstract AndroidClientInfoBuilder setModel(String model);

  public abstract AndroidClientInfoBuilder setHardware(String hardware);

  public abstract AndroidClientInfoBuilder setDevice(String device);

  public abstract AndroidClientInfoBuilder setProduct(String product);

  public abstract AndroidClientInfoBuilder setOsBuild(String osBuild);

  public abstract AndroidClientInfoBuilder setManufacturer(String manufacturer);

  public abstract AndroidClientInfoBuilder setFingerprint(String fingerprint);

  public abstract AndroidClientInfoBuilder setLocale(String locale);

  public abstract AndroidClientInfoBuilder setCountry(String country);

  public abstract AndroidClientInfoBuilder setMccMnc(String mccMnc);

  public abstract AndroidClientInfoBuilder setApplicationBuild(String applicationBuild);

  public abstract AndroidClientInfo build();
}
