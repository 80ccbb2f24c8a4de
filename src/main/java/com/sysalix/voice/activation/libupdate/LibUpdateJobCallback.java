/*
 * Links update outcomes to LibUpdateJobService: success finishes the current job using the
 * service's job parameters, and failure asks the service to schedule a retry.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

public class LibUpdateJobCallback implements LibUpdateCallback {
    public final LibUpdateJobService service;

    public LibUpdateJobCallback(LibUpdateJobService service) {
        this.service = service;
    }

    @Override // com.sysalix.voice.activation.libupdate.LibUpdateCallback
    public void onSuccess() {
        QvaLog.logDetail("Job finish");
        LibUpdateJobService libUpdateJobService = this.service;
        // The job is finished with a false second argument, so a retry happens only through the
        // failure path below.
        libUpdateJobService.jobFinished(LibUpdateJobService.getJobParameters(libUpdateJobService), false);
    }

    @Override // com.sysalix.voice.activation.libupdate.LibUpdateCallback
    public void onFailure(LibUpdateResult libUpdateResult) {
        QvaLog.logError("Job fail, retry update");
        // The failure path does not call jobFinished; the retry is left to callScheduleRetry on
        // the service.
        LibUpdateJobService.callScheduleRetry(this.service);
    }
}
