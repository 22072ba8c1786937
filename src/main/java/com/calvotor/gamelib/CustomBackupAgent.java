package com.calvotor.gamelib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class CustomBackupAgent extends BackupAgentHelper
{
	 public static final String DashServerIdentifier="sonic_dash_server_identifier";
	public static final String DashServerIdentifierStaging="sonic_dash_server_identifier_staging";
	public static final String DashServerIdentifierDevelopment = "sonic_dash_server_identifier_dev";
	public static final String DashServerIdentifierLiveOps = "sonic_dash_server_identifier_liveops";
    public static final String BackupFilesKey = "project_backed_up_files";

    @Override
    public void onCreate()
    {
        // These four identifier files are backed up together under one key. Restore matches
        // helpers by key, so renaming BackupFilesKey orphans earlier backups.
        FileBackupHelper myFiles = new FileBackupHelper(this, DashServerIdentifier,  DashServerIdentifierStaging, DashServerIdentifierDevelopment, DashServerIdentifierLiveOps);
        addHelper(BackupFilesKey, myFiles);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
    {
        // Holds the same lock ActivityGame exposes through GetDataLock. Game code synchronized on
        // it cannot touch these files during a backup.
        synchronized (ActivityGame.GetDataLock())
        {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        // The same lock during restore keeps files from being read while they are replaced.
        synchronized (ActivityGame.GetDataLock())
        {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
