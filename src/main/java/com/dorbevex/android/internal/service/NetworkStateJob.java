package com.dorbevex.android.internal.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;

import com.dorbevex.android.internal.Hub;

/**
 * Sends the pending log entries when the network returns. The Any job runs once any network is
 * up; the periodic None job runs whatever the network and schedules the Any job again, so that
 * each return of the network is caught.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateJob extends JobService {

    private static final long RESCHEDULE_PERIOD = 15 * 60 * 1000L;

    public enum Type {
        Any(1, JobInfo.NETWORK_TYPE_ANY),
        None(2, JobInfo.NETWORK_TYPE_NONE);

        private final int jobId;
        private final int networkType;

        Type(int jobId, int networkType) {
            this.jobId = jobId;
            this.networkType = networkType;
        }

        public JobInfo info() {
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(Hub.getContext(), NetworkStateJob.class))
                    .setRequiredNetworkType(networkType);
            if (this == None) {
                builder.setPeriodic(RESCHEDULE_PERIOD);
            }
            return builder.build();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == Type.Any.jobId) {
            RequestService.sendPending();
        } else {
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(Type.Any.info());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
