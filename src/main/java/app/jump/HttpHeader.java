/*
 * Lists HTTP header keys, each constant holding its lowercase header name in value; toString wraps
 * that name in a fixed label instead of returning the constant's name.
 */
package app.jump;

public enum HttpHeader {
    UploadPart("surfr-upload-part"),
    AppVersion("app-version"),
    AppName("app-name"),
    AppType("app-type"),
    CorrelationId("correlation-id"),
    SessionId("session-id"),
    UserId("user-id"),
    DeviceId("device-id"),
    DeviceName("device-name"),
    DeviceVersion("device-version"),
    OsName("os-name"),
    OsVersion("os-version"),
    UserAgent("user-agent");

    public String value = "";

    HttpHeader(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return helpers.StringHelper.appendAndBuild(new StringBuilder("SurfrHttpHeaders{header='"), this.value, "'}");
    }

}
