// Stand-in for the Aviary editor's session store (com.aviary.android.feather.library.providers.FeatherContentProvider),
// a discontinued SDK not served by Maven Central. Plain stand-in: only the Uris of its sessions and actions and the
// readers of their rows. No provider answers on AUTHORITY (the editor stand-in keeps no sessions), so a query on
// these Uris finds nothing.
package com.aviary.android.feather.library.providers;

import android.database.Cursor;
import android.net.Uri;

public class FeatherContentProvider {

	public static final String AUTHORITY = "com.aviary.android.feather.library.providers.FeatherContentProvider";

	private FeatherContentProvider() {
	}

	private static String text(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private static long number(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}

	public static class SessionsDbColumns {

		public static Uri getContentUri(String sessionId) {
			return Uri.parse("content://" + AUTHORITY + "/sessions/" + Uri.encode(sessionId));
		}

		/** One editing session: its row id, name, creation time and picture. */
		public static class Session {
			public long id;
			public String session;
			public long ctime;
			public String file_name;

			/** The session in the cursor's first row, or null when there is none. */
			public static Session Create(Cursor cursor) {
				if (!cursor.moveToFirst()) {
					return null;
				}
				Session s = new Session();
				s.id = number(cursor, "_id");
				s.session = text(cursor, "session");
				s.ctime = number(cursor, "ctime");
				s.file_name = text(cursor, "file_name");
				return s;
			}
		}
	}

	public static class ActionsDbColumns {

		public static Uri getContentUri(String sessionId) {
			return Uri.parse("content://" + AUTHORITY + "/sessions/" + Uri.encode(sessionId) + "/actions");
		}

		/** One recorded editing action of a session. */
		public static class Action {
			public long id;
			public String session_id;
			public long ctime;
			private String actions;

			/** The action in the cursor's current row, or null when the cursor is on no row. */
			public static Action Create(Cursor cursor) {
				if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
					return null;
				}
				Action a = new Action();
				a.id = number(cursor, "_id");
				a.session_id = text(cursor, "session_id");
				a.ctime = number(cursor, "ctime");
				a.actions = text(cursor, "actions");
				return a;
			}

			public String getActions() {
				return actions;
			}
		}
	}
}
