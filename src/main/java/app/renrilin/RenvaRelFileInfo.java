/*
 * Splits a file name into display name, keyword, locale, version and type fields. It tries a
 * current pattern first, then a legacy pattern with a three-digit serial, then a .eai pattern. The
 * constructor must run parseFileName before initCryptNames, because the encrypted names are built
 * by replacing the parsed keyword inside fileName and prettyName. Fields that no pattern fills
 * stay null or 0.
 */
package app.renrilin;

import engine.ActivationServices;
import log.QvaLog;

import com.sysalix.voice.activation.renvarel.BigRenvaRelType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parts of a sound model file name and their encrypted forms.
 */
public final class RenvaRelFileInfo {

  public final String fileName;
  public String cryptFileName;
  public String prettyName;
  public String cryptPrettyName;
  public String keyword;
  public String cryptKeyword;
  public String locale;
  public String svaVersion;
  public int version;
  public String serialNumber;
  public BigRenvaRelType type;

  public RenvaRelFileInfo(String filename, String date) {
    fileName = filename;
    parseFileName();
    initCryptNames(date);
    QvaLog.logSevere(toString());
  }

  public static boolean validateFileName(String fileName) {

    // Healthcare_en-US_C2(_V1)(_20200320).uim
    // Healthcare_en-US_C2(_V1)(_20200320).udm
    Pattern createFilenameRegex =
        Pattern.compile("((\\S+)_([a-z]{2}-[A-Z]{2})(_(C[1-9]))?(_(V[1-9]))?)(_([0-9]{8}))?\\.(uim|udm)");
    boolean validateFileName = createFilenameRegex.matcher(fileName).matches();

    if (!validateFileName) {
      validateFileName = matchesLegacyFileName(fileName);
    }

    if (!validateFileName) {
      QvaLog.logError("validateFileNameFormat failed : " + fileName);
    }

    return validateFileName;
  }

  public static boolean matchesLegacyFileName(String fileName) {
    Pattern legacyRegex = Pattern.compile("((\\S+)_([a-z]{2}-[A-Z]{2})_([0-9]{3}))\\.(uim|udm)");
    return legacyRegex.matcher(fileName).matches();
  }

  public final void initCryptNames(String date) {
    if (keyword != null) {
      // cryptKeyword is the cipher output for date, and replace substitutes it for every
      // occurrence of the keyword in both names. For example, keyword Healthcare in
      // Healthcare_en-US_C2.udm gives the cipher output followed by _en-US_C2.udm.
      cryptKeyword = ActivationServices.getNameCipher().encrypt(date);
      cryptFileName = fileName.replace(keyword, cryptKeyword);
      cryptPrettyName = prettyName.replace(keyword, cryptKeyword);
    } else {
      // Without a keyword, cryptKeyword holds the whole file name, and cryptPrettyName stays null
      // when prettyName is null.
      cryptFileName = cryptKeyword = fileName;
      cryptPrettyName = prettyName;
    }
  }

  public String getEncryptedName() {
    // V2, which is also the default when the current pattern has no _V part, returns the name with
    // its extension. Any other value, including null after a legacy or .eai match, returns the
    // extensionless pretty name.
    if ("V2".equals(svaVersion)) {
      return cryptFileName;
    } else {
      return cryptPrettyName;
    }
  }

  public String getKeyword() {
    return keyword;
  }

  public String getLocale() {
    return locale;
  }

  public BigRenvaRelType getType() {
    return type;
  }

  public int getVersion() {
    return version;
  }

  public final void parseFileName() {
    Pattern createFilenameRegex =
        Pattern.compile("((\\S+)_([a-z]{2}-[A-Z]{2})(_(C[1-9]))?(_(V[1-9]))?)(_([0-9]{8}))?\\.(uim|udm)");
    Matcher createFilenameMatcher = createFilenameRegex.matcher(fileName);

    if (createFilenameMatcher.find()) {
      // For Healthcare_en-US_C2_V1_20200320.udm the groups are: 1 Healthcare_en-US_C2_V1, 2
      // Healthcare, 3 en-US, 7 V1, 9 20200320, 10 udm.
      prettyName = createFilenameMatcher.group(1);
      keyword = createFilenameMatcher.group(2);
      locale = createFilenameMatcher.group(3);
      svaVersion = createFilenameMatcher.group(7);
      if (svaVersion == null) {
        svaVersion = "V2";
      }
      String matchVersion = createFilenameMatcher.group(9);
      // The eight-digit group becomes the int version, for example 20200320, and without it the
      // version is 0; eight digits always fit in an int.
      version = matchVersion != null ? Integer.parseInt(matchVersion) : 0;
      type = BigRenvaRelType.fromName(createFilenameMatcher.group(10));
      return;
    }

    Pattern legacyRegex = Pattern.compile("((\\S+)_([a-z]{2}-[A-Z]{2})_([0-9]{3}))\\.(uim|udm)");
    Matcher legacyMatcher = legacyRegex.matcher(fileName);

    if (legacyMatcher.find()) {
      prettyName = legacyMatcher.group(1);
      keyword = legacyMatcher.group(2);
      locale = legacyMatcher.group(3);
      // A legacy name such as Healthcare_en-US_001.uim sets serialNumber to 001 and leaves
      // svaVersion null and version 0.
      serialNumber = legacyMatcher.group(4);
      type = BigRenvaRelType.fromName(legacyMatcher.group(5));
    }

    // No return follows the legacy branch, so this check runs either way; a .eai match sets only
    // the type and leaves the name fields as they were.
    Pattern udEaiRegex = Pattern.compile("((\\S+)_([\\d\\.]+)_(\\S+)_([\\w]+))\\.eai");
    Matcher udEaiMatch = udEaiRegex.matcher(fileName);
    if (udEaiMatch.find()) {
      type = BigRenvaRelType.fromName("eai");
    }
  }

  @Override
  public String toString() {
    return "RenvaRelFileInfo{" + "mFileName='" + fileName + '\'' + ", mCryptFileName='" +
        cryptFileName + '\'' + ", " +
        "mPrettyName='" + prettyName + '\'' + ", mCryptPrettyName='" + cryptPrettyName + '\'' +
        ", mKeyword" +
        "='" + keyword + '\'' + ", mCryptKeyword='" + cryptKeyword + '\'' + ", mLocale='" +
        locale + '\'' +
        ", mSVAVersion='" + svaVersion + '\'' + ", mVersion=" + version + ", mSerialNumber=" +
        serialNumber +
        ", mType=" + type + '}';
  }
}
