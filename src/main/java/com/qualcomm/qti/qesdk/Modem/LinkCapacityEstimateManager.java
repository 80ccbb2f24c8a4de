package com.qualcomm.qti.qesdk.Modem;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

/**
 * <b> QESDK - Link Capacity Estimate Manager</b>
 * <p>
 * This file contains API calls to the Link Capacity Estimation engine. These
 * calls can be used to
 * <ol>
 * <li> Get the last link capacity estimation report asynchronously:
 * {@link LinkCapacityEstimateManager#getLastEstimationReport(ILinkCapacityEstimateCBs.IestimationReport)}
 * <li> Register for link capacity estimation reports:
 * {@link LinkCapacityEstimateManager#registerForEstimationReports(ILinkCapacityEstimateCBs.IestimationReport)}
 * <li> Set the reporting criteria:
 * {@link LinkCapacityEstimateManager#setReportingCriteria(long, ArrayList, ArrayList, LinkCapacityEstimateEnums.accessNetworkType, long, ILinkCapacityEstimateCBs.IasyncResult)}
 * <li> Perform a reporting action:
 * {@link LinkCapacityEstimateManager#performReportingAction(LinkCapacityEstimateEnums.reportingAction)}
 * </ol>
 */
@SuppressWarnings("unchecked")
public final class LinkCapacityEstimateManager {
	

	private final  IQesdkWrapperCallBack wrapperCallback = new LinkCapacityEstimateWrapperCallBack(this);
	/**
	 * init and deinit both pass SUBSYSTEM_ID and OPCODE, so changing either value here changes
	 * both calls together.
	 */
	final  private static int  SUBSYSTEM_ID = 2503;
	final private static int  OPCODE = 11;
	/**
	 * Set by init and reset to 0 by deinit. The API calls read the session id from the QESDK
	 * manager instead, so this field does not gate them.
	 */
	private int sessionId;

	// Reference to the QESDK manager object
	private IQesdk qesdkManager;

	/**
	 * This function creates an instance of {@link LinkCapacityEstimateManager}.
	 * 
	 * @param iqesdkManager Provides a reference to an IQesdk instance.
	 */
	public LinkCapacityEstimateManager(IQesdk iqesdkManager) {
		this.qesdkManager = iqesdkManager;
		this.sessionId = 0;
	}

	/**
	 * Converts enum constants to their Integer values in list order. Every element must be an
	 * accessNetworkType or the cast throws ClassCastException. A null list throws
	 * NullPointerException, and an empty list yields an empty list.
	 */
	private ArrayList packaccessNetworkType(ArrayList field) {
		ArrayList temp = new ArrayList();
		for (LinkCapacityEstimateEnums.accessNetworkType entry: (ArrayList<LinkCapacityEstimateEnums.accessNetworkType>)field) {
			temp.add(Integer.valueOf(entry.getValue()));
		}
		return temp;
	}

	/**
	 * Same conversion as packaccessNetworkType, for confidenceLevel constants.
	 */
	private ArrayList packconfidenceLevel(ArrayList field) {
		ArrayList temp = new ArrayList();
		for (LinkCapacityEstimateEnums.confidenceLevel entry: (ArrayList<LinkCapacityEstimateEnums.confidenceLevel>)field) {
			temp.add(Integer.valueOf(entry.getValue()));
		}
		return temp;
	}

	/**
	 * Same conversion as packaccessNetworkType, for linkDirection constants.
	 */
	private ArrayList packlinkDirection(ArrayList field) {
		ArrayList temp = new ArrayList();
		for (LinkCapacityEstimateEnums.linkDirection entry: (ArrayList<LinkCapacityEstimateEnums.linkDirection>)field) {
			temp.add(Integer.valueOf(entry.getValue()));
		}
		return temp;
	}

	/**
	 * Same conversion as packaccessNetworkType, for reportingAction constants.
	 */
	private ArrayList packreportingAction(ArrayList field) {
		ArrayList temp = new ArrayList();
		for (LinkCapacityEstimateEnums.reportingAction entry: (ArrayList<LinkCapacityEstimateEnums.reportingAction>)field) {
			temp.add(Integer.valueOf(entry.getValue()));
		}
		return temp;
	}

	/**
	 * Maps each Integer back to every accessNetworkType with that value. Values with no matching
	 * constant are dropped, so the result can be shorter than the input. A null element throws
	 * NullPointerException on intValue().
	 */
	private ArrayList unpackaccessNetworkType(ArrayList field) {

		ArrayList temp = new ArrayList();
		for (Integer val : (ArrayList<Integer>)field) {
			LinkCapacityEstimateEnums.accessNetworkType[] values = LinkCapacityEstimateEnums.accessNetworkType.values();
			for (LinkCapacityEstimateEnums.accessNetworkType entry: values) {
				if (entry.getValue() == val.intValue()) {
					temp.add(entry);
				}
			}
		}
		return temp;
	}

	/**
	 * Same mapping as unpackaccessNetworkType, for confidenceLevel; unmatched values are dropped.
	 */
	private ArrayList unpackconfidenceLevel(ArrayList field) {

		ArrayList temp = new ArrayList();
		for (Integer val : (ArrayList<Integer>)field) {
			LinkCapacityEstimateEnums.confidenceLevel[] values = LinkCapacityEstimateEnums.confidenceLevel.values();
			for (LinkCapacityEstimateEnums.confidenceLevel entry: values) {
				if (entry.getValue() == val.intValue()) {
					temp.add(entry);
				}
			}
		}
		return temp;
	}

	/**
	 * Same mapping as unpackaccessNetworkType, for linkDirection; unmatched values are dropped.
	 */
	private ArrayList unpacklinkDirection(ArrayList field) {

		ArrayList temp = new ArrayList();
		for (Integer val : (ArrayList<Integer>)field) {
			LinkCapacityEstimateEnums.linkDirection[] values = LinkCapacityEstimateEnums.linkDirection.values();
			for (LinkCapacityEstimateEnums.linkDirection entry: values) {
				if (entry.getValue() == val.intValue()) {
					temp.add(entry);
				}
			}
		}
		return temp;
	}

	/**
	 * Same mapping as unpackaccessNetworkType, for reportingAction; unmatched values are dropped.
	 */
	private ArrayList unpackreportingAction(ArrayList field) {

		ArrayList temp = new ArrayList();
		for (Integer val : (ArrayList<Integer>)field) {
			LinkCapacityEstimateEnums.reportingAction[] values = LinkCapacityEstimateEnums.reportingAction.values();
			for (LinkCapacityEstimateEnums.reportingAction entry: values) {
				if (entry.getValue() == val.intValue()) {
					temp.add(entry);
				}
			}
		}
		return temp;
	}


	/** 
	 *
	 * Requests the last link capacity estimation report. The report is delivered asynchronously to the callback:
     * <ul>
     * <li>estimatedRate (long) </li>
     * <li>confidenceLevel (confidenceLevel) </li>
     * <li>linkDirection (linkDirection) </li>
     * <li>timestamp (long) </li>
     * <li>link (String) </li>
     * </ul>
	 * @return - The value "0" of the result bundle, or -1 if there is no QESDK handle or session.
	 * @see LinkCapacityEstimateManager#deinit()
	 * @see LinkCapacityEstimateManager#init(String, IQesdkEventCallBack)
	 * @see LinkCapacityEstimateManager#registerForEstimationReports(ILinkCapacityEstimateCBs.IestimationReport)
	 */
	public int getLastEstimationReport(final ILinkCapacityEstimateCBs.IestimationReport cb) throws QesdkStatusException {
		Bundle input = new Bundle();
		int status; 		
		if ( this.qesdkManager == null ) { 
			Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
			return -1 ;
		}
	 	// A session id of -1 from the QESDK manager means no session. The call then returns -1
	 	// without sending anything and without throwing.
	 	int sessionId = this.qesdkManager.getSessionId();
        if (sessionId == -1) {
        	Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
        }				
		// PerformTaskAsync returns an immediate result bundle, and the report arrives later
		// through onValues. Only the immediate status can raise an exception here.
		Bundle output = qesdkManager.PerformTaskAsync(sessionId,LinkCapacityEstimateApis.LINKCAPACITYESTIMATE_API_GETLASTESTIMATIONREPORT,input,
									new IQesdkCallBack() {												
												@Override
												public void onValues(IQesdkFunctionType fn, Bundle output) {
												// A failed asynchronous response is only logged, and
												// cb is not invoked in that case.
												int status = output.getInt("status");
												if (status == 0) {
																
												// Result fields arrive under positional keys "0" to
												// "4". A missing key reads as 0, or as null for the
												// string, per Bundle's defaults.
												long estimatedRate = output.getLong("0");
												int temp_confidenceLevel = output.getInt("1");
												// Stays null when no confidenceLevel constant
												// matches the received value, and is passed to cb as
												// null.
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel confidenceLevel = null;
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel[] confidenceLevelarray = com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel.values();
												for (com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel field : confidenceLevelarray) {
													if (field.getValue() == temp_confidenceLevel) {
														confidenceLevel = field;
														break;
													}
												}
												int temp_linkDirection = output.getInt("2");
												// Likewise stays null and reaches cb as null when no
												// linkDirection constant matches.
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection linkDirection = null;
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection[] linkDirectionarray = com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection.values();
												for (com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection field : linkDirectionarray) {
													if (field.getValue() == temp_linkDirection) {
														linkDirection = field;
														break;
													}
												}
												long timestamp = output.getLong("3");
												String link = output.getString("4");
												cb.onValues(estimatedRate, confidenceLevel, linkDirection, timestamp, link);
											} else {
												Log.e("Qesdk","response failed with status " + status );
											}												 
										  }												  										
				});		
		// A nonzero status throws QesdkStatusException. This is unlike the -1 returns above, which
		// signal a missing handle or session.
		status = output.getInt("status");
		// If the call resulted in an error, throw Qesdk Exception		 
		if (status != 0) {			
			throw new QesdkStatusException(status);
		}
		// A result bundle without key "0" yields 0 here.
		return output.getInt("0");		
	} 


	/** 
	 *
	 * Initializes a session with the Link Capacity Estimation engine and stores the returned session id.
	 * @param coreDumpStoragePath - The string passed to the QESDK manager on init.
	 * @param cb - The event callback passed to the QESDK manager on init.
	 * @return - The session id, or -1 if there is no QESDK handle.
	 * @see LinkCapacityEstimateManager#deinit()
	 */
	public int init(String coreDumpStoragePath, final IQesdkEventCallBack  cb) {		
		// Returns -1 without logging, unlike the other calls.
		if ( this.qesdkManager == null ) { 		
			return -1 ;
		}
		// The returned id is stored exactly as received, with no check on its value.
		sessionId = this.qesdkManager.init(coreDumpStoragePath, OPCODE, 
									SUBSYSTEM_ID,cb );	
		return sessionId;		
	} 


	/** 
	 *
	 * Sends the given reporting action to the Link Capacity Estimation engine.
	 * @param action - The reporting action. 
     * <ul>
     * <li>action (reportingAction) </li>
     * </ul>
     * @return - The value "0" of the result bundle, or -1 if there is no QESDK handle or session.
	 * @see LinkCapacityEstimateEnums.reportingAction
	 */
	public int performReportingAction(LinkCapacityEstimateEnums.reportingAction action) throws QesdkStatusException {
		Bundle input = new Bundle();
		int status; 		
		if ( this.qesdkManager == null ) { 
			Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
			return -1 ;
		}	
		int sessionId = this.qesdkManager.getSessionId();
        if (sessionId == -1) {
        	Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
        }				
        
        // A null action throws NullPointerException here, after the handle and session checks have
        // passed.
        input.putInt("0",action.getValue());
		// Synchronous call: the status comes back in the returned bundle and no callback is
		// involved.
		Bundle output = qesdkManager.PerformTask(sessionId,LinkCapacityEstimateApis.LINKCAPACITYESTIMATE_API_PERFORMREPORTINGACTION,input);
 		status = output.getInt("status");
		// If the call resulted in an error, throw Qesdk Exception	
		if (status != 0) {			
			throw new QesdkStatusException(status);
		}
		return output.getInt("0");					
	} 


	/** 
	 *
	 * Registers for link capacity estimation reports. The callback receives each report:
	 * @param cb <ul>
     * <li>estimatedRate (long) </li>
     * <li>confidenceLevel (confidenceLevel) </li>
     * <li>linkDirection (linkDirection) </li>
     * <li>timestamp (long) </li>
     * <li>link (String) </li>
     * </ul>
	 * @return - The value "0" of the result bundle, or -1 if there is no QESDK handle or session.
	 * @see LinkCapacityEstimateManager#deinit()
	 * @see LinkCapacityEstimateManager#init(String, IQesdkEventCallBack)
	 * @see LinkCapacityEstimateManager#getLastEstimationReport(ILinkCapacityEstimateCBs.IestimationReport)
	 */
	public int registerForEstimationReports(final ILinkCapacityEstimateCBs.IestimationReport cb) throws QesdkStatusException {
		Bundle input = new Bundle();
		int status; 		
		if ( this.qesdkManager == null ) { 
			Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
			return -1 ;
		}
	 	int sessionId = this.qesdkManager.getSessionId();
        if (sessionId == -1) {
        	Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
        }				
		// Response handling matches getLastEstimationReport. cb is called only for responses with
		// status 0, and receives null for unmatched enum values.
		Bundle output = qesdkManager.PerformTaskAsync(sessionId,LinkCapacityEstimateApis.LINKCAPACITYESTIMATE_API_REGISTERFORESTIMATIONREPORTS,input,
									new IQesdkCallBack() {												
												@Override
												public void onValues(IQesdkFunctionType fn, Bundle output) {
												int status = output.getInt("status");
												if (status == 0) {
																
												long estimatedRate = output.getLong("0");
												int temp_confidenceLevel = output.getInt("1");
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel confidenceLevel = null;
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel[] confidenceLevelarray = com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel.values();
												for (com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.confidenceLevel field : confidenceLevelarray) {
													if (field.getValue() == temp_confidenceLevel) {
														confidenceLevel = field;
														break;
													}
												}
												int temp_linkDirection = output.getInt("2");
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection linkDirection = null;
												com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection[] linkDirectionarray = com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection.values();
												for (com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateEnums.linkDirection field : linkDirectionarray) {
													if (field.getValue() == temp_linkDirection) {
														linkDirection = field;
														break;
													}
												}
												long timestamp = output.getLong("3");
												String link = output.getString("4");
												cb.onValues(estimatedRate, confidenceLevel, linkDirection, timestamp, link);
											} else {
												Log.e("Qesdk","response failed with status " + status );
											}												 
										  }												  										
				});		
		status = output.getInt("status");
		// If the call resulted in an error, throw Qesdk Exception		 
		if (status != 0) {			
			throw new QesdkStatusException(status);
		}
		return output.getInt("0");		
	} 


	/** 
	 *
	 * Sets the reporting criteria. The result is delivered asynchronously to the callback.
	 * @param eventId - Sent as value "0". 
	 * @param linksAffected - List of Long values, sent as value "1". 
	 * @param rate - List of Long values, sent as value "2". 
	 * @param networkType - The access network type, sent as value "3".
	 * @param duration - Sent as value "4". 
	 * @param cb - The output block 
     * <ul>
     * <li>result (boolean) </li>
     * <li>criteria (String) </li>
     * </ul>
     * @return - The value "0" of the result bundle, or -1 if there is no QESDK handle or session.
	 * @see LinkCapacityEstimateEnums.accessNetworkType
	 */
	public int setReportingCriteria(long eventId, ArrayList linksAffected, ArrayList rate, LinkCapacityEstimateEnums.accessNetworkType networkType, long duration, final ILinkCapacityEstimateCBs.IasyncResult cb) throws QesdkStatusException {
		Bundle input = new Bundle();
		int status; 		
		if ( this.qesdkManager == null ) { 
			Log.e("Qesdk","the handle to qesdk is null. Consider IQesdk.createInstance(..)");
			return -1 ;
		}
	 	int sessionId = this.qesdkManager.getSessionId();
        if (sessionId == -1) {
        	Log.e("Qesdk","session isn't initialized. Consider initializing a session!");
            return -1;
        }				
        
        input.putLong("0",eventId);
        // Every element must be a Long: an Integer throws ClassCastException, and a null element
        // throws NullPointerException on unboxing. A null list throws before anything is sent, and
        // an empty list sends an empty array.
        Object[] toArray_linksAffected = linksAffected.toArray();
		long[] longArray_linksAffected = new long[toArray_linksAffected.length];
		int j = 0;
		for (Object i : toArray_linksAffected) {
			longArray_linksAffected[j++] = (Long)i; 
		}
        
        input.putLongArray("1",longArray_linksAffected);
        // Same rules as linksAffected. For example, a list holding 1000L and 5000L goes out as
        // long[]{1000, 5000}.
        Object[] toArray_rate = rate.toArray();
		long[] longArray_rate = new long[toArray_rate.length];
		int k = 0;
		for (Object i : toArray_rate) {
			longArray_rate[k++] = (Long)i; 
		}
        
        input.putLongArray("2",longArray_rate);
        // A null networkType throws NullPointerException before the task is sent.
        input.putInt("3",networkType.getValue());
        input.putLong("4",duration);
		Bundle output = qesdkManager.PerformTaskAsync(sessionId,LinkCapacityEstimateApis.LINKCAPACITYESTIMATE_API_SETREPORTINGCRITERIA,input,
									new IQesdkCallBack() {												
												@Override
												public void onValues(IQesdkFunctionType fn, Bundle output) {
												int status = output.getInt("status");
												if (status == 0) {
																
												// getBoolean defaults to false when key "0" is
												// absent, which cb cannot tell apart from a false
												// result.
												boolean result = output.getBoolean("0");
												String criteria = output.getString("1");
												cb.onValues(result, criteria);
											} else {
												Log.e("Qesdk","response failed with status " + status );
											}												 
										  }												  										
				});		
		status = output.getInt("status");
		// If call to setup reporting criteria resulted in an error, throw Qesdk Exception		 
		if (status != 0) {			
			throw new QesdkStatusException(status);
		}
		return output.getInt("0");		
	} 


	/** 
	 *
	 * Ends the session with the Link Capacity Estimation engine and resets the stored session id.
     * @return - The status returned by the QESDK manager, or -1 if there is no QESDK handle.
	 * @see LinkCapacityEstimateManager#init(String, IQesdkEventCallBack)
	 */
	public int deinit() {			
		if ( this.qesdkManager == null ) { 			
			return -1 ;
		}		

		// The stored session id is reset to 0 whatever status comes back.
		int status = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID );
		/* Reset session number*/
		this.sessionId = 0;
		
		return status;
	} 

}
