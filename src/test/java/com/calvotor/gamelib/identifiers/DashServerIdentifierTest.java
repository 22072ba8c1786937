/*
 * Writes server identifiers for two servers and reads them back, then checks that both are stored
 * in files named by the backup agent. It also checks that the manifest names that agent and that
 * the agent can be created. Before anything is written, a read returns an empty string.
 */
package com.calvotor.gamelib.identifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.CustomBackupAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Server identifier files and the backup agent that saves them. */
@RunWith(RobolectricTestRunner.class)
public class DashServerIdentifierTest
{
  @Test
  public void identifiersAreKeptPerServerInTheFilesTheAgentBacksUp()
  {
    ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    assertEquals("", DashServerIdentifier.GetDashServerIdentifier("production"));
    // The identifier is 60 characters, but only its first 50 are read back.
    String id = "x".repeat(60);
    assertTrue(DashServerIdentifier.SetDashServerIdentifier(id, "production"));
    assertTrue(DashServerIdentifier.SetDashServerIdentifier("dev-7", "dev"));
    assertEquals(id.substring(0, 50), DashServerIdentifier.GetDashServerIdentifier("production"));
    assertEquals("dev-7", DashServerIdentifier.GetDashServerIdentifier("dev"));

    // fileList lists the app's private files, so the two agent file names must match the files the
    // identifiers are written to.
    assertTrue(Arrays.asList(game.fileList()).containsAll(Arrays.asList(
        CustomBackupAgent.DashServerIdentifier, CustomBackupAgent.DashServerIdentifierDevelopment)));
    assertEquals(CustomBackupAgent.class.getName(), game.getApplicationInfo().backupAgentName);
    Robolectric.setupBackupAgent(CustomBackupAgent.class).onCreate();
  }
}
