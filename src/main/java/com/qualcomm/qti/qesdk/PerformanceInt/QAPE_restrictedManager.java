/*
 * Wraps a QAPE_restricted service reached through an IQesdk handle: init opens a session by
 * passing the fixed OPCODE and SUBSYSTEM_ID with a caller name and event callback, each boost or
 * hint method packs its arguments into a Bundle and sends it with PerformTask under one
 * QAPE_restrictedApis code, and deinit closes the session with the same opcode and subsystem pair.
 * The task methods read the session id from qesdkManager.getSessionId() on every call, not from
 * the sessionId field. A null handle or a session id of -1 makes a task log and return without
 * sending, and a nonzero "status" in the reply raises QesdkStatusException.
 */
package com.qualcomm.qti.qesdk.PerformanceInt;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

public final class QAPE_restrictedManager {

    /**
     * Sent with OPCODE to both qesdkManager.init and qesdkManager.deinit, so changing either value
     * changes the pair that both calls name.
     */
    private static final int SUBSYSTEM_ID = 0xA79; // QAPE_restricted subsystem id

    private static final int OPCODE = 0x63; // QAPE_restricted opcode

    private final IQesdkWrapperCallBack wrapperCallback = new IQesdkWrapperCallBack() {
                @Override
                public void onSessionEvent(int event) {}
            };

    private IQesdk qesdkManager;
    /**
     * Set to whatever qesdkManager.init returns and put back to 0 by deinit; when the handle is
     * null, init returns -1 without touching it.
     */
    private int sessionId;

    public QAPE_restrictedManager(IQesdk iQesdkManager) {
        qesdkManager = iQesdkManager;
        sessionId = 0;
    }


   /**
    * Sends arg0 as an int under key "0", which is the positional key scheme every task here uses:
    * arguments go under "0", "1" and so on, in parameter order. Bundle.getInt yields 0 for a
    * missing "status" key, so a reply without one counts as success.
    */
   public void boost_cpu(int arg0) throws QesdkStatusException {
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
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_BOOST_CPU, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   /**
    * Packs two arguments by position: arg0 goes in as a String under "0", then dataKey steps to 1
    * and arg1 goes in as an int under "1", so ("x", 5) gives {"0":"x", "1":5}.
    */
   public void boost_ddr(String arg0, int arg1) throws QesdkStatusException {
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
          bundle.putString(String.valueOf(dataKey), arg0);
          dataKey++;
          bundle.putInt(String.valueOf(dataKey), arg1);
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_BOOST_DDR, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

    /**
     * Returns -1 without calling out when the handle is null; otherwise it returns qesdkManager's
     * status and clears sessionId to 0 whatever that status is.
     */
    public int deinit() {
        if(null == qesdkManager) {
            return -1;
        }
        int status = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        sessionId = 0;
        return status;
    }

   /**
    * Sends an empty Bundle because this task takes no arguments; the null, -1 and status checks
    * are the same as in the other tasks.
    */
   public void hint_end() throws QesdkStatusException {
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
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_HINT_END, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   /**
    * Unlike boost_cpu, the single argument is stored with putLong under "0", so it reads back only
    * through the long getter.
    */
   public void hint_high_cpuutil(long arg0) throws QesdkStatusException {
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
          bundle.putLong(String.valueOf(dataKey), arg0);
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_HINT_HIGH_CPUUTIL, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   public void hint_low_cpuutil(long arg0) throws QesdkStatusException {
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
          bundle.putLong(String.valueOf(dataKey), arg0);
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_HINT_LOW_CPUUTIL, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

   public void hint_low_latency(long arg0) throws QesdkStatusException {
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
          bundle.putLong(String.valueOf(dataKey), arg0);
          int retval = qesdkManager.PerformTask(session_id, QAPE_restrictedApis.QAPE_RESTRICTED_API_HINT_LOW_LATENCY, bundle).getInt("status");
          if(retval != 0) {
             throw new QesdkStatusException(retval);
          }
      }

    /**
     * Returns -1 for a null handle; otherwise it stores and returns whatever qesdkManager.init
     * gives for this name, opcode, subsystem and callback. The task methods test
     * qesdkManager.getSessionId() for -1, not this return value.
     */
    public int init(String sessionName, IQesdkEventCallBack eventCallBack) {
        if(null == qesdkManager) {
            return -1;
        }
        sessionId = qesdkManager.init(sessionName, OPCODE, SUBSYSTEM_ID, eventCallBack);
        return sessionId;
    }

}
