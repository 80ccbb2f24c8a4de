/*
 * Collects one group of sound models with their shared metadata and configuration. Callers build
 * it through setters and addRenvaRel. setRenvaRelKey also derives the file info that the
 * crypt-name, file-locale, type and version getters read, so it must come before them.
 * getRenvaRelInfo converts the whole object into RecognitionModels and caches the result until the
 * configuration is replaced. needEnable2ndAlgorithm combines the configuration's bypass flag with
 * the models to decide on a second stage, and getKeyword, getMagicNumber, getUserId and
 * getRenvaRelFileName log and return an empty string when unset.
 */
package com.sysalix.voice.activation.renvarel;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;

import detection.RenvaRelUtils;

import app.config.ConfigQuery;

import app.renrilin.ConfigurationKeys;
import app.renrilin.RecognitionModels;
import app.renrilin.RenvaRelConverter;
import app.renrilin.RenvaRelFileInfo;
import app.renrilin.RenvaRelKey;

import java.util.ArrayList;
import java.util.List;

public class BigRenvaRel {
  private RenvaRelKey mRenvaRelKey = null;
  /**
   * Derived from the key in setRenvaRelKey and null until then.
   */
  private RenvaRelFileInfo mRenvaRelFileInfo = null;
  private String mMagicNumber = null;
  private SVAVersion mVersion = null;
  private String mKeyword = null;
  private String mUserId = null;
  private String mLocale = null;
  private boolean mIsLiftAndTalkModel = false;

  /**
   * Raw list whose elements are cast to RenvaRel when read. getRenvaRelList returns this live
   * list, not a copy.
   */
  private final List mRenvaRelList = new ArrayList();
  private Bundle mRenvaRelConfiguration = null;
  /**
   * Set by setRenvaRelConfiguration and cleared by getRenvaRelInfo once it rebuilds the cache.
   */
  private boolean isConfigurationUpdated;
  /**
   * Cached conversion. It is rebuilt only when absent or after setRenvaRelConfiguration. Adding
   * models does not invalidate it.
   */
  private RecognitionModels mRenvaRelInfo;

  public BigRenvaRel() {
    mIsLiftAndTalkModel = false;
  }

  /**
   * Needs at least two models: a single model returns false even when its config is supported.
   * With two or more, the first supported one returns true.
   */
  private boolean contain2ndStageRenvaRel() {
    if (getRenvaRelCount() > 1) {
      for (Object obj : mRenvaRelList) {
        if (RenvaRelUtils.isSupportedConfig((RenvaRel) obj))
          return true;
      }
    }
    return false;
  }

  /**
   * An unset configuration counts as no bypass and logs an error.
   */
  private boolean getBypass() {
    if (mRenvaRelConfiguration == null)
      QvaLog.logError("RenvaRelConfiguration null");
    return mRenvaRelConfiguration != null
        && mRenvaRelConfiguration.getBoolean(DeviceConfigurationKey.S_STAGE_BYPASS.getName());
  }

  public void addRenvaRel(RenvaRel sm) {
    mRenvaRelList.add(sm);
  }

  public String getBigRenvaRelLocale() {
    return mLocale;
  }

  /**
   * This getter and the other file-info getters need setRenvaRelKey first; until then the file
   * info is null.
   */
  public String getCryptPrettyName() {
    return mRenvaRelFileInfo.getEncryptedName();
  }

  public String getKeyword() {
    if (mKeyword == null) {
      QvaLog.logError("getKeyword null");
      return "";
    }
    return mKeyword;
  }

  /**
   * Reads the key, not mLocale, so it needs setRenvaRelKey first while getBigRenvaRelLocale does
   * not.
   */
  public String getLocale() {
    return mRenvaRelKey.getLocale();
  }

  public String getLocaleInFileName() {
    return mRenvaRelFileInfo.getLocale();
  }

  public String getMagicNumber() {
    if (mMagicNumber == null) {
      QvaLog.logError("getMagicNumber null");
      return "";
    }
    return mMagicNumber;
  }

  public Bundle getRenvaRelConfiguration() {
    if (mRenvaRelConfiguration == null) {
      QvaLog.logError("getRenvaRelConfiguration null");
      // The fresh empty Bundle is not stored, so values put into it are lost.
      return new Bundle();
    }
    return mRenvaRelConfiguration;
  }

  public int getRenvaRelCount() {
    return mRenvaRelList.size();
  }

  public String getRenvaRelFileName() {
    if (mRenvaRelKey == null) {
      QvaLog.logError("getRenvaRelFileName null");
      return "";
    }
    return mRenvaRelKey.getRenvaRelFileName();
  }

  public RecognitionModels getRenvaRelInfo() {
    if (mRenvaRelInfo == null || isConfigurationUpdated) {
      // The converter receives this object, so the cache reflects the state at this moment.
      // Changes made through other setters afterwards are not seen until the configuration is set
      // again.
      mRenvaRelInfo = RenvaRelConverter.createRecognitionModels(this);
      isConfigurationUpdated = false;
    }
    return mRenvaRelInfo;
  }

  public RenvaRelKey getRenvaRelKey() {
    return mRenvaRelKey;
  }

  public List getRenvaRelList() {
    return mRenvaRelList;
  }

  public int getRenvaRelVersion() {
    return mRenvaRelFileInfo.getVersion();
  }

  public BigRenvaRelType getType() {
    return mRenvaRelFileInfo.getType();
  }

  public String getUserId() {
    if (mUserId == null) {
      QvaLog.logError("getUserId null");
      return "";
    }
    return mUserId;
  }

  public SVAVersion getVersion() {
    if (mVersion == null) {
      QvaLog.logError("getVersion null");
      return SVAVersion.VERSION_UNKNOWN;
    }
    return mVersion;
  }

  public boolean isLiftAndTalkModel() {
    return mIsLiftAndTalkModel;
  }

  /**
   * True only when the configuration does not set S_STAGE_BYPASS and at least two models are held
   * with one supported. For example, bypass false with two models, one of them supported, gives
   * true, while bypass true gives false whatever the models.
   */
  public boolean needEnable2ndAlgorithm() {
    boolean flag;
    if (!getBypass() && contain2ndStageRenvaRel()) {
      flag = true;
    } else {
      flag = false;
    }
    QvaLog.logNotice((new StringBuilder()).append("needEnable2ndAlgorithm=").append(flag).toString());
    QvaLog.logFatal((new StringBuilder()).append("needEnable2ndAlgorithm=").append(flag).toString());
    return flag;
  }

  public void setBigRenvaRelLocale(String locale) {
    mLocale = locale;
  }

  public void setIsLiftAndTalkModel(boolean isLiftAndTalkModel) {
    mIsLiftAndTalkModel = isLiftAndTalkModel;
  }

  public void setKeyword(String keyword) {
    mKeyword = keyword;
  }

  public void setMagicNumber(String magicNumber) {
    mMagicNumber = magicNumber;
  }

  public void setRenvaRelConfiguration(Bundle bundle) {
    mRenvaRelConfiguration = bundle;
    isConfigurationUpdated = true;
  }

  public void setRenvaRelKey(RenvaRelKey key) {
    mRenvaRelKey = key;
    // Calls the key's getters at once, so a null key throws here.
    mRenvaRelFileInfo =  new RenvaRelFileInfo(mRenvaRelKey.getRenvaRelFileName(), mRenvaRelKey.getGroupName());
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public void setVersion(SVAVersion version) {
    mVersion = version;
  }

  public void setVersion(int version) {
    // Unknown numbers map to VERSION_UNKNOWN: 0x0300 gives VERSION_3_0, while 0x0301 gives
    // VERSION_UNKNOWN.
    mVersion = SVAVersion.fromValue(version);
  }

  @Override
  public String toString() {
    // An unset configuration comes back as an empty Bundle after the getter logs an error, so no
    // configuration lines are printed.
    Bundle bundle = getRenvaRelConfiguration();
    StringBuilder string = new StringBuilder();
    string.append("BigRenvaRel :\n");
    if (getRenvaRelKey() != null) {
      string.append("Package");
      string.append(':');
      string.append(getRenvaRelKey().getGroupName());
      string.append("\n");
      string.append("RenvaRelFileName");
      string.append(':');
      string.append(getRenvaRelFileName());
      string.append("\n");
      string.append("Locale");
      string.append(':');
      string.append(getLocale());
      string.append("\n");
    }
    string.append("MagicNumber");
    string.append(':');
    string.append(getMagicNumber());
    string.append("\n");
    string.append("Version");
    string.append(':');
    string.append(getVersion().getDescription());
    string.append("\n");
    string.append("Keyword");
    string.append(':');
    string.append(getKeyword());
    string.append("\n");
    string.append("UserId");
    string.append(':');
    string.append(getUserId());
    string.append("\n");
    string.append("Type");
    string.append(':');
    string.append(getType().getName());
    string.append("\n");
    string.append("Count");
    string.append(':');
    string.append(getRenvaRelCount());
    string.append("\n");
    if (bundle != null) {
      // Only keys listed in ConfigurationKeys.keys and present in the bundle are printed, each
      // read with the getter matching its declared type; other types fall back to getString.
      for (ConfigQuery configQ : ConfigurationKeys.keys) {
        String key = configQ.getName();
        if (bundle.containsKey(key)) {
          if (configQ.getType().isBoolean()) {
            string.append(key);
            string.append(':');
            string.append(bundle.getBoolean(key));
            string.append("\n");
          } else if (configQ.getType().isInteger()) {
            string.append(key);
            string.append(':');
            string.append(bundle.getInt(key));
            string.append("\n");
          } else if (configQ.getType().isFloat()) {
            string.append(key);
            string.append(':');
            string.append(bundle.getFloat(key));
            string.append("\n");
          } else {
            string.append(key);
            string.append(':');
            string.append(bundle.getString(key));
            string.append("\n");
          }
        }
      }
    }
    return string.toString();
  }

  /**
   * With the flag set, a fixed version, keyword, user id, locale and magic number are filled in;
   * with it clear, those fields stay null as in the no-arg constructor.
   */
  public BigRenvaRel(boolean isLiftAndTalkModel) {
    mIsLiftAndTalkModel = isLiftAndTalkModel;
    if (mIsLiftAndTalkModel) {
      mVersion = SVAVersion.VERSION_100_0;
      mKeyword = "LiftAndTalk";
      mUserId = "0";
      mLocale = "en-US";
      mMagicNumber = "0x00180cc8";
    }
  }
}
