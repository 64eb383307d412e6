package com.calldorado.sdk.framework;

import android.app.job.JobService;

/**
 * Base of the SDK's keep-alive job (AnaSDKService): a JobService that can also be started as a
 * plain service below API 26.
 */
abstract class SdkJobService extends JobService
{
}
