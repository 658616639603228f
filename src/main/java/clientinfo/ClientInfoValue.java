/*
 * Pairs a client type with optional Android details as a value that cannot change once built. It
 * is created through the nested builder, whose setters store a field and return the builder.
 * equals and hashCode cover both fields, treat null as a value, and delegate to AndroidClientInfo
 * for the nested part.
 */
package clientinfo;

final class ClientInfoValue extends ClientInfo {
  private final ClientType clientType;
  private final AndroidClientInfo androidClientInfo;

  @Override
  public AndroidClientInfo getAndroidClientInfo() {
    return androidClientInfo;
  }

  @Override
  public ClientType getClientType() {
    return clientType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ClientInfo is compared through its getters, so equality depends on field content rather
    // than on the class.
    if (o instanceof ClientInfo) {
      ClientInfo that = (ClientInfo) o;
      return ((this.clientType == null) ? (that.getClientType() == null) : this.clientType.equals(that.getClientType()))
          && ((this.androidClientInfo == null) ? (that.getAndroidClientInfo() == null) : this.androidClientInfo.equals(that.getAndroidClientInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as the Android value: multiply by 1000003, XOR in each field's hash, and count
    // null as 0.
    int h = 1;
    h *= 1000003;
    h ^= (clientType == null) ? 0 : clientType.hashCode();
    h *= 1000003;
    h ^= (androidClientInfo == null) ? 0 : androidClientInfo.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ClientInfo{"
        + "clientType=" + clientType + ", "
        + "androidClientInfo=" + androidClientInfo
        + "}";
  }

  private ClientInfoValue(ClientType clientType, AndroidClientInfo androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  static final class ClientInfoValueBuilder extends ClientInfoBuilder {
    private ClientType clientType;
    private AndroidClientInfo androidClientInfo;
    /**
     * Each call gives a new instance, and unset fields stay null.
     */
    @Override
    public ClientInfo build() {
      return new ClientInfoValue(this.clientType, this.androidClientInfo);
    }
    @Override
    public ClientInfoBuilder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
      this.androidClientInfo = androidClientInfo;
      return this;
    }
    @Override
    public ClientInfoBuilder setClientType(ClientType clientType) {
      this.clientType = clientType;
      return this;
    }
  }
}
