/*
 * Runs voice UI operations through an IQesdk handle given to the constructor. init registers with
 * the fixed opcode and subsystem id and keeps the id it returns. Each task method checks the
 * handle and the IQesdk session id, then packs its parameters into a Bundle under keys "0", "1"
 * and so on, in parameter order. It calls PerformTask with the matching voiceuiApis constant,
 * throws QesdkStatusException when "status" is nonzero, and returns the int stored under "0".
 * deinit ends the registration and clears the stored id.
 */
package com.qualcomm.qti.qesdk.audio;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public final class voiceuiManager {
    /**
     * These match the opcode string "0x14" and the subsystem id 0x0A65 that every voiceuiApis
     * constant carries.
     */
    private static final int OPCODE = 0x14;
    private static final int SUBSYSTEM_ID = 0xa65;
            
    
    /**
     * Its onSessionEvent has an empty body, so session events reaching this object have no effect.
     */
    private final IQesdkWrapperCallBack wrapperCallback = new voiceuiWrapperCallBack();
    /**
     * Holds the value returned by init, and is 0 before init and after deinit. Task methods read
     * qesdkManager.getSessionId() instead of this field.
     */
    private int session_id;
    private IQesdk qesdkManager;
    

    /**
     * Returns -1 without a handle; otherwise returns the IQesdk deinit result, and clears the
     * stored id whatever that result is.
     */
    public int deinit()
            
    {
        if (this.qesdkManager == null) {
            return -1;
        }
        int ret = this.qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        this.session_id = 0;
        return ret;
    }

    /**
     * Returns -1 without throwing when there is no handle or no IQesdk session. A nonzero remote
     * status throws instead, so callers need to handle both outcomes.
     */
    public int deinit_session(int session_id)
            
            throws QesdkStatusException
    {
        Bundle input = new Bundle();
        if (this.qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // A session id of -1 means the IQesdk session is not ready, so no task is sent.
        int qesdk_session = this.qesdkManager.getSessionId();
        if (qesdk_session == -1) {
                Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // Key "0" is the single argument name that VOICEUI_API_DEINIT_SESSION reports through
        // getArgNames.
        input.putInt("0", session_id);
        Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_DEINIT_SESSION, input);
        // Bundle.getInt yields 0 for a missing key, so an output without "status" counts as
        // success.
        int status = output.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return output.getInt("0");
    }

  /**
   * Takes no arguments, so the input Bundle stays empty, and the version comes back under "0".
   */
  public int get_api_version()
          
          throws QesdkStatusException
          {
              Bundle input = new Bundle();
      if (this.qesdkManager == null) {
          Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
          return -1;
      }
      int qesdk_session = this.qesdkManager.getSessionId();
      if (qesdk_session == -1) {
          Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
          return -1;
      }
      Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_GET_API_VERSION, input);
      int status = output.getInt("status");
      if (status != 0) {
          throw new QesdkStatusException(status);
      }
      return output.getInt("0");
          }

  /**
   * Returns -1 when there is no handle; otherwise stores and returns whatever IQesdk init gives
   * back for this opcode and subsystem.
   */
  public int init(String deviceName, IQesdkEventCallBack callback)
          
          {
              if (this.qesdkManager == null) {
                  return -1;
              }
      this.session_id = this.qesdkManager.init(deviceName, OPCODE, SUBSYSTEM_ID, callback);
      return this.session_id;
          }

  /**
   * Sends an empty input and returns the int the remote function writes under "0".
   */
  public int init_session()
          
          throws QesdkStatusException
          {
              Bundle input = new Bundle();
      if (this.qesdkManager == null) {
          Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
          return -1;
      }
      int qesdk_session = this.qesdkManager.getSessionId();
      if (qesdk_session == -1) {
          Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
          return -1;
      }
      Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_INIT_SESSION, input);
      int status = output.getInt("status");
      if (status != 0) {
          throw new QesdkStatusException(status);
      }
      return output.getInt("0");
          }

   /**
    * Packs session_id under key "0" for the one-argument VOICEUI_API_START_DOWNLOAD.
    */
   public int start_download(int session_id)
           
           throws QesdkStatusException 
 	{
         Bundle input = new Bundle();
 		 if (this.qesdkManager == null) {
 		Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
 		return -1;
 	 }
 	 int qesdk_session = this.qesdkManager.getSessionId();
 	 if (qesdk_session == -1) {
 		Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
 		return -1;
 	 }
         input.putInt("0", session_id);
 		 Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_START_DOWNLOAD, input);
 		 int status = output.getInt("status");
 		if(status != 0) {
 			throw new QesdkStatusException(status);
 		}
 		return output.getInt("0");
 	}

  /**
   * The keys "0" to "2" hold modelId, libName and libBlob, matching the three arguments of
   * VOICEUI_API_UPDATE_LIB.
   */
  public int update_lib(int modelId, String libName, byte[] libBlob)
          
          throws QesdkStatusException 
	
  {
      Bundle input = new Bundle();
      if (this.qesdkManager == null) {
      Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
      return -1;
	 }
	 int qesdk_session = this.qesdkManager.getSessionId();
	 if (qesdk_session == -1) {
          Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
          return -1;
	 }
           input.putInt("0", modelId);
           input.putString("1", libName);
           input.putByteArray("2", libBlob);
      Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_UPDATE_LIB, input);
      int status = output.getInt("status");
 		if(status != 0) {
 			throw new QesdkStatusException(status);
 		}
 		return output.getInt("0");
 	}

  /**
   * The keys "0" to "4" carry the five arguments of VOICEUI_API_UPDATE_LIB_INFO. The two lists go
   * in as typed list entries, not as single values.
   */
  public int update_lib_info(int modelId, String libName, int historySize, ArrayList<Integer> defaultKeyphraseIdList, ArrayList<String> thresholdValues)
          
          throws QesdkStatusException 
  {
      Bundle input = new Bundle();
      if (this.qesdkManager == null) {
      Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
      return -1;
	 }
	 int qesdk_session = this.qesdkManager.getSessionId();
	 if (qesdk_session == -1) {
          Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
          return -1;
	 }
           input.putInt("0", modelId);
           input.putString("1", libName);
           input.putInt("2", historySize);
           input.putIntegerArrayList("3", defaultKeyphraseIdList);
           input.putStringArrayList("4", thresholdValues);
      Bundle output = this.qesdkManager.PerformTask(qesdk_session, voiceuiApis.VOICEUI_API_UPDATE_LIB_INFO, input);
      int status = output.getInt("status");
 		if(status != 0) {
 			throw new QesdkStatusException(status);
 		}
 		return output.getInt("0");
 	}
      /**
       * Puts each byte array under its index as a string, so a list of two arrays becomes keys "0"
       * and "1".
       */
      private Bundle packBnryBlb(ArrayList<byte[]> ip) {
		Bundle ret = new Bundle();
		int ip_sz = ip.size();
		for (int i = 0; i < ip_sz; i++) {
			String key = String.valueOf(i);
			ret.putByteArray(key, ip.get(i));
		}
		return ret;
	}
	/**
	 * Maps each status to its raw int, keeping list order.
	 */
	private ArrayList<Integer> packstatus(ArrayList<voiceuiEnums.status> ip) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for(voiceuiEnums.status idx: ip) {
			ret.add(idx.getValue());
		}
		return ret;
	}
	
      /**
       * Reads keys "0" to size-1, so it expects keys numbered like packBnryBlb's. A missing key
       * adds a null entry, because getByteArray returns null.
       */
      private ArrayList<byte[]> unpackBnryBlb(Bundle ip) {
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		int ip_sz = ip.size();
		for (int i = 0; i < ip_sz; i++) {
			byte[] val = ip.getByteArray(String.valueOf(i));
			ret.add(val);
		}
		return ret;
	}
	/**
	 * Matches each int against every status value and drops ints with no match: [0, 5, -1] becomes
	 * [STATUS_SUCCESS, STATUS_FAILURE].
	 */
	private ArrayList<voiceuiEnums.status> unpackstatus(ArrayList<Integer> ip) {
		ArrayList<voiceuiEnums.status> ret = new ArrayList<voiceuiEnums.status>();
		voiceuiEnums.status[] ip_map;
		ip_map = voiceuiEnums.status.values();
		for (Integer idx : ip) {
			for (voiceuiEnums.status idx_map : ip_map) {
				if (idx_map.getValue() == idx.intValue())
					ret.add(idx_map);
			}
		}
		return ret;
	}
    
      /**
       * A null handle is accepted; every method then returns -1.
       */
      public voiceuiManager(IQesdk rmqesdkObj) {
          this.qesdkManager = rmqesdkObj;
          this.session_id = 0;
      }

  class voiceuiWrapperCallBack
          implements IQesdkWrapperCallBack
  {
    public void onSessionEvent(int event)
    {
    }
  }
  }
