// Stand-in for the Amazon Appstore's user age content provider (a host program, not here): it
// answers the age query for the Appstore's signed-in user, a verified adult.
package com.amazon.appstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class UserAgeDataProvider extends ContentProvider
{
  private static final String[] COLUMNS = {"responseStatus", "userStatus", "ageLower", "ageUpper", "userId",
      "mostRecentApprovalDate"};

  @Override
  public boolean onCreate() { return true; }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    if (!"/getUserAgeData".equals(uri.getPath())) return null;
    MatrixCursor cursor = new MatrixCursor(COLUMNS);
    cursor.addRow(new Object[] {"SUCCESS", "VERIFIED", 18, null, "appstore-user-1", "2026-01-15T10:00:00Z"});
    return cursor;
  }

  @Override
  public String getType(Uri uri) { return null; }

  @Override
  public Uri insert(Uri uri, ContentValues values) { return null; }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
