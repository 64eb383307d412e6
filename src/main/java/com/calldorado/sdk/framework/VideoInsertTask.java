/*
 * Stores one VideoMetrics result in the database when run, after checking that a database exists,
 * no export or archive is in progress, and the result is not older than the cutoff timestamp.
 * Failures are logged, not thrown.
 */
package com.calldorado.sdk.framework;

final class VideoInsertTask implements Runnable
{
	private VideoMetrics videoResult;

	VideoInsertTask(VideoMetrics videoResult)
	{
		this.videoResult = videoResult;
	}

	@Override
	public final void run()
	{
		try
		{
			Logger.debug("TNAT_DB_VideoInsert", "*** DB INSERT - VIDEO data ***");

			boolean result = false;

			if (AppConfig.getDatabase() == null)
			{
				Logger.debug("TNAT_DB_VideoInsert", "DB instance null. DB insert aborted.");
				return;
			}

			boolean midExport = AppConfig.isMidExport();
			boolean midArchive = AppConfig.isMidArchive();

			// During an export or archive the record is not inserted and automated tests are
			// stopped.
			if (midExport || midArchive)
			{
				Logger.debug("TNAT_DB_VideoInsert", "Mid export, not inserting VIDEO record because of: midExport= " + midExport + " midArchive= " + midArchive);
				AutomatedCollection.stopTests();
			}
			else
			{

				// Results that started before the cutoff are dropped without an insert.
				if (AppConfig.getCutoffTimestamp() > videoResult.getStartTimestamp())
				{
					Logger.warning("TNAT_DB_VideoInsert", "Dropping video test due to old timestamp");
					return;
				}
				// The insert runs only when checkDatabaseSize returns false.
				if(!DatabaseUtilityFunctions.checkDatabaseSize(AppConfig.getContext(), "TNData")) {
					result = InsertDataHelper.insertVideo(videoResult);
					Logger.debug("TNAT_DB_VideoInsert",
							"*** DB INSERT DONE: VIDEO: " + (result ? "SUCCESS" : "FAIL") + " ***");
				}
			}
		}
		catch (Exception e)
		{
			Logger.error("TNAT_DB_VideoInsert", "Error during DB Insert.", e);
		}
	}
}
