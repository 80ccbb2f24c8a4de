/*
 * Wraps a sensors service reached through an IQesdk handle: init opens a session with the fixed
 * OPCODE and SUBSYSTEM_ID, each task packs its arguments under keys "0", "1" and so on and sends
 * them, and deinit closes the session with the same pair. The synchronous tasks use PerformTask
 * and return the value stored under "0" in the reply. The two register methods use
 * PerformTaskAsync and pass a callback that unpacks later replies into ISensorsCBs listeners.
 * Every task checks the handle for null and qesdkManager.getSessionId() for -1 before sending, and
 * turns a nonzero "status" into QesdkStatusException.
 */
package com.qualcomm.qti.qesdk.QSH;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

public final class SensorsManager {

    private static final int SUBSYSTEM_ID = 0xA29; // Sensors subsystem id

    private static final int OPCODE = 0x11; // Sensors opcode

    private final IQesdkWrapperCallBack wrapperCallback = new IQesdkWrapperCallBack() {
                @Override
                public void onSessionEvent(int event) {}
            };

    private IQesdk qesdkManager;
    private int sessionId;

    public SensorsManager(IQesdk iQesdkManager) {
        qesdkManager = iQesdkManager;
        sessionId = 0;
    }

    /**
     * Reads byte arrays out under keys "0" up to size()-1, so it expects contiguous keys from "0";
     * a Bundle holding "0" and "2" has size 2 and yields the array under "0" followed by null,
     * because getByteArray returns null for a missing key.
     */
    private ArrayList<byte[]> unpackBnryBlb(Bundle in) {
        ArrayList<byte[]> out = new ArrayList<byte[]>();
        for(int i = 0; i < in.size(); i++) {
            out.add((byte[])in.getByteArray(String.valueOf(i)));
        }
        return out;
    }

    /**
     * Inverse of unpackBnryBlb: list element i goes under key String.valueOf(i), so a list of
     * three arrays becomes keys "0", "1" and "2".
     */
    private Bundle packBnryBlb(ArrayList<byte[]> in) {
        Bundle out = new Bundle();
        for(int i = 0; i < in.size(); i++) {
            out.putByteArray(String.valueOf(i), (byte[])in.get(i));
        }
        return out;
    }

   /**
    * Returns -1 without sending when the handle is null or the session id is -1; otherwise it
    * returns the int under "0" in the reply, which getInt gives as 0 if that key is absent. The
    * reply Bundle replaces the request one before "status" is read.
    */
   public int create_session() throws QesdkStatusException {
       Bundle bundle = new Bundle();
       if(null == qesdkManager) {
           Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
           return -1;
      }
      int session_id = qesdkManager.getSessionId();
      if(session_id == -1) {
          Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
          return -1;
      }
      bundle = qesdkManager.PerformTask(session_id, SensorsApis.SENSORS_API_CREATE_SESSION, bundle);
      int retval = bundle.getInt("status");
      if(retval != 0) {
         throw new QesdkStatusException(retval);
      }
      return bundle.getInt("0");
  }

   /**
    * Sends arg0 under "0" and, like create_session, returns the reply's int under "0", or -1
    * before any call is made.
    */
   public int delete_session(int arg0) throws QesdkStatusException {
           int dataKey =  0;
           Bundle bundle = new Bundle();
           if(null == qesdkManager) {
        Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
              return -1;
          }
          int session_id = qesdkManager.getSessionId();
          if(session_id == -1) {
            Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
          }
          bundle.putInt(String.valueOf(dataKey), arg0);
          bundle = qesdkManager.PerformTask(session_id, SensorsApis.SENSORS_API_DELETE_SESSION, bundle);
          int retval = bundle.getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
          return bundle.getInt("0");
      }

   /**
    * Returns null, not an empty list, when the handle is null or the session id is -1, and also
    * when the reply holds no string list under "0", since getStringArrayList returns null in that
    * case; callers must check for null.
    */
   public ArrayList get_sensors_list() throws QesdkStatusException {
           Bundle bundle = new Bundle();
           if(null == qesdkManager) {
        Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
              return null;
          }
          int session_id = qesdkManager.getSessionId();
          if(session_id == -1) {
            Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return null;
          }
          bundle = qesdkManager.PerformTask(session_id, SensorsApis.SENSORS_API_GET_SENSORS_LIST, bundle);
          int retval = bundle.getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
          return bundle.getStringArrayList("0");
      }

    public int init(String sessionName, IQesdkEventCallBack eventCallBack) {
        if(null == qesdkManager) {
            return -1;
        }
        sessionId = qesdkManager.init(sessionName, OPCODE, SUBSYSTEM_ID, eventCallBack);
        return sessionId;
    }

   /**
    * The Bundle that PerformTaskAsync returns at once is checked for "status" like a synchronous
    * reply, while the anonymous IQesdkCallBack handles the replies that arrive later.
    */
   public void register_error_callback(int arg0, final ISensorsCBs.Ierror_callback_type callback) throws QesdkStatusException {
           int dataKey =  0;
           Bundle bundle = new Bundle();
           if(null == qesdkManager) {
        Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
              return;
          }
          int session_id = qesdkManager.getSessionId();
          if(session_id == -1) {
            Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return;
          }
          bundle.putInt(String.valueOf(dataKey), arg0);
          bundle = qesdkManager.PerformTaskAsync(session_id, SensorsApis.SENSORS_API_REGISTER_ERROR_CALLBACK, bundle, new IQesdkCallBack() {
              @Override
              public void onValues(IQesdkFunctionType functionType, Bundle bundle) {
                  // This bundle parameter shadows the outer request Bundle. A reply with a nonzero
                  // status is logged and dropped, so the listener only sees successful replies,
                  // with "0" as the index and "1" as the error code.
                  int status = bundle.getInt("status");
                       if(status != 0) {
                           Log.e("Qesdk","response failed with status " + status);
                           return;
                       }
                       int retval0 = (int)bundle.getInt("0");
                       int retval1 = (int)bundle.getInt("1");
                       callback.onValues(retval0, retval1);
              }
             });
          int retval = bundle.getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   public void register_event_callback(int arg0, final ISensorsCBs.Ievent_callback_type callback) throws QesdkStatusException {
           int dataKey =  0;
           Bundle bundle = new Bundle();
           if(null == qesdkManager) {
        Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
              return;
          }
          int session_id = qesdkManager.getSessionId();
          if(session_id == -1) {
            Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return;
          }
          bundle.putInt(String.valueOf(dataKey), arg0);
          bundle = qesdkManager.PerformTaskAsync(session_id, SensorsApis.SENSORS_API_REGISTER_EVENT_CALLBACK, bundle, new IQesdkCallBack() {
              @Override
              public void onValues(IQesdkFunctionType functionType, Bundle bundle) {
                  int status = bundle.getInt("status");
                       if(status != 0) {
                           Log.e("Qesdk","response failed with status " + status);
                           return;
                       }
                       // Forwards the byte array under "0" as data and the int under "1" as
                       // data_len; the length comes from the reply rather than from the array, so
                       // the two can differ.
                       byte[] retval0 = (byte[])bundle.getByteArray("0");
                       int retval1 = (int)bundle.getInt("1");
                       callback.onValues(retval0, retval1);
              }
             });
          int retval = bundle.getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   /**
    * Packs arg0 as an int under "0" and arg1 as a byte array under "1", so (3, {1,2}) gives
    * {"0":3, "1":{1,2}}, and returns the reply's int under "0".
    */
   public int send_request(int arg0, byte[] arg1) throws QesdkStatusException {
           int dataKey =  0;
           Bundle bundle = new Bundle();
           if(null == qesdkManager) {
        Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
              return -1;
          }
          int session_id = qesdkManager.getSessionId();
          if(session_id == -1) {
            Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
          }
          bundle.putInt(String.valueOf(dataKey), arg0);
          dataKey++;
          bundle.putByteArray(String.valueOf(dataKey), arg1);
          bundle = qesdkManager.PerformTask(session_id, SensorsApis.SENSORS_API_SEND_REQUEST, bundle);
          int retval = bundle.getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
          return bundle.getInt("0");
      }

    /**
     * Closes what init opened, using the same opcode and subsystem pair: it returns -1 for a null
     * handle, otherwise qesdkManager's status, and resets sessionId to 0 whatever that status is.
     */
    public int deinit() {
        if(null == qesdkManager) {
            return -1;
        }
        int status = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        sessionId = 0;
        return status;
    }

}
