package com.lordatra.smi.codec;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {

  public final static class Mode {
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    public static final int MODE_TERTIARY = 3;

    private static final int[] ALL_MODES = new int[] {MODE_PRIMARY, MODE_SECONDARY, MODE_TERTIARY};

    public static int[] values() {
      return ALL_MODES.clone();
    }
  }

  private int mode;

  private boolean primaryEnabled;
  private boolean primaryPresent;
  private boolean primaryActive;

  private boolean secondaryEnabled;

  private boolean tertiaryEnabled;
  private boolean tertiaryPresent;
  private boolean tertiaryActive;

  private boolean quaternaryEnabled;
  private boolean quaternaryPresent;
  private boolean quaternaryActive;

  private boolean quinaryEnabled;
  private boolean quinaryPresent;
  private boolean quinaryActive;

  private boolean resetOnError;

  private RequestBuilder endpoint;

  public RemoteConfig() {
    super();
    initDefaults();
  }

  private void initDefaults() {
    primaryEnabled = false;
    primaryActive = false;

    secondaryEnabled = false;

    tertiaryEnabled = false;
    tertiaryActive = false;

    quaternaryEnabled = false;
    quaternaryActive = false;

    quinaryEnabled = false;
    quinaryActive = false;

    primaryPresent = false;
    tertiaryPresent = false;
    quinaryPresent = false;
    quaternaryPresent = false;

    resetOnError = false;

    mode = Mode.MODE_PRIMARY;
    endpoint = new RequestBuilder(false, "", Mode.MODE_PRIMARY, -1);
  }

  public RemoteConfig(JSONObject json) throws JSONException {
    initDefaults();

    if (json != null) {
      JSONObject configObject;
      final String defaultId = decodeString('\u6e2d', 7, 9).intern();
      if (json.has(decodeString('\0', 2, 0).intern())) {
        primaryPresent = true;

        configObject = json.getJSONObject(decodeString('\0', 2, 0).intern());
        String enabledKey = decodeString('\0', 7, 2).intern();
        primaryEnabled = configObject.has(enabledKey) ? configObject
            .getBoolean(enabledKey) : false;
        primaryActive = configObject.has(defaultId) ? configObject
            .getBoolean(defaultId) : false;
      }

      if (json.has(decodeString('\0', 4, 16).intern())) {
        configObject = json.getJSONObject(decodeString('\0', 4, 16).intern());
        secondaryEnabled = configObject.has(defaultId) ? configObject
            .getBoolean(defaultId) : false;
      }

      if (json.has(decodeString('\uc506', 5, 20).intern())) {
        tertiaryPresent = true;

        configObject = json.getJSONObject(decodeString('\uc506', 5, 20).intern());
        String enabledKey = decodeString('\0', 7, 2).intern();
        tertiaryEnabled = configObject.has(enabledKey) ? configObject
            .getBoolean(enabledKey) : false;
        tertiaryActive = configObject.has(defaultId) ? configObject
            .getBoolean(defaultId) : false;
      }

      if (json.has(decodeString('\udda4', 9, 25).intern())) {
        quaternaryPresent = true;

        configObject = json.getJSONObject(decodeString('\udda4', 9, 25).intern());
        String enabledKey = decodeString('\0', 7, 2).intern();
        quaternaryEnabled = configObject.has(enabledKey) ? configObject
            .getBoolean(enabledKey) : false;
        quaternaryActive = configObject.has(defaultId) ? configObject
            .getBoolean(defaultId) : false;
      }

      if (json.has(decodeString('\uf87f', 3, 34).intern())) {
        quinaryPresent = true;

        configObject = json.getJSONObject(decodeString('\uf87f', 3, 34).intern());
        String enabledKey = decodeString('\0', 7, 2).intern();
        quinaryEnabled = configObject.has(enabledKey) ? configObject
            .getBoolean(enabledKey) : false;
        quinaryActive = configObject.has(defaultId) ? configObject
            .getBoolean(defaultId) : false;
      }

      if (json.has(decodeString('\0', 7, 37).intern())) {
        configObject = json.getJSONObject(decodeString('\0', 7, 37).intern());

        if (configObject.has(decodeString('\u50d0', 14, 44).intern())) {
          resetOnError = configObject.getBoolean(decodeString('\u50d0', 14, 44).intern());
        }

        if (configObject.has(decodeString('\u86b5', 8, 58).intern())) {
          int modeValue = configObject.getInt(decodeString('\u86b5', 8, 58).intern());

          if (1 == modeValue) {
            mode = Mode.MODE_SECONDARY;
          } else if (2 == modeValue) {
            mode = Mode.MODE_TERTIARY;
          } else {
            mode = Mode.MODE_PRIMARY;
          }
        }
      }

      if (json.has(decodeString('\0', 16, 66).intern())) {
        configObject = json.getJSONObject(decodeString('\0', 16, 66).intern());

        boolean redirectEnabled = configObject.getBoolean(decodeString('\ubf64', 7, 82).intern());
        int locationStatusCode = configObject.getInt(decodeString('\0', 4, 89).intern());
        String locationHeader = configObject.getString(decodeString('\0', 18, 93).intern());

        endpoint = new RequestBuilder(redirectEnabled, locationHeader, mode, locationStatusCode);
      }
    }
  }

  public RequestBuilder getEndpoint() {
    return endpoint;
  }

  public String resolveWithFirst(final String url) {
    return toUrl(primaryActive, primaryPresent, url);
  }

  public boolean isPrimaryEnabled() {
    return primaryEnabled;
  }

  public static String toPlainUrl(final String decodedUrl) {
    return toUrl(false, false, decodedUrl);
  }

  public boolean isSecondaryEnabled() {
    return secondaryEnabled;
  }

  public String resolveWithSecond(final String url) {
    return toUrl(tertiaryActive, tertiaryPresent, url);
  }

  public boolean isTertiaryEnabled() {
    return tertiaryEnabled;
  }

  public String resolveWithQuaternary(final String url) {
    return toUrl(quaternaryActive, quaternaryPresent, url);
  }

  public boolean isQuaternaryEnabled() {
    return quaternaryEnabled;
  }

  public boolean isResetOnError() {
    return resetOnError;
  }

  private static String prefixScheme(boolean encoded,
                                     final String decodedUrl) {
    String resultUrl = null;

    if (decodedUrl != null && !decodedUrl.isEmpty() &&
        !(decodedUrl.contains(decodeString('\u096d', 3, 111).intern()))) {
      if (!encoded) {
        resultUrl = decodeString('\ue2cb', 7, 122).intern() + decodedUrl;
      } else {
        resultUrl = decodeString('\0', 8, 114).intern() + decodedUrl;
      }
    }

    return resultUrl;
  }

  private static String toUrl(boolean encoded,
                             boolean primaryActive,
                             String decodedUrl) {
    if ((decodedUrl == null || decodedUrl.isEmpty()) ||
        (decodedUrl.contains(decodeString('\u096d', 3, 111).intern()))) {
      if (!primaryActive) {
        return decodedUrl;
      }
    }

    try {
      URL original = new URL(decodedUrl);
      String host = original.getHost();
      // the path together with its query, so that neither is lost
      String path = original.getFile();
      int port = original.getPort();

      URL url;
      if (!encoded) {
        url = new URL(decodeString('\0', 4, 155).intern(), host, port, path);
      } else {
        url = new URL(decodeString('\u1b64', 5, 150).intern(), host, port, path);
      }

      return url.toString();
    } catch (MalformedURLException e) {
      return prefixScheme(encoded, decodedUrl);
    }
  }

  private static char[] cipherChars = new char[] {};
  private static long cipherKey = -2935456302714054852L;

  // Decodes a string of the given length from the character table, starting at the offset.
  private static String decodeString(char key, int length, int offset) {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (cipherChars[offset + i] ^ i * cipherKey ^ key);
    }
    return new String(chars);
  }

}
