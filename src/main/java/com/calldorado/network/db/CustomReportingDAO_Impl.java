/*
 * Implements the report table's data access with hand-written SQL over the Room database passed to
 * the constructor. The constructor prepares three statement adapters, for insert, delete and
 * update, which each bind a CustomAdReport's fields to numbered placeholders; each public write
 * method runs its adapter inside one transaction per call. queryByEventStatus runs a SELECT and
 * rebuilds each row into a CustomAdReport, nesting the seven ad columns into an AdInfo. Event
 * status is stored as its enum constant name through the two private converters, so stored text
 * and enum names must stay in step.
 */
package com.calldorado.network.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.AdInfo;
import app.core.CustomAdReport;
import app.core.ReportStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CustomReportingDAO_Impl implements CustomReportingDAO {
    /**
     * Shared by every adapter and method; all reads and writes go through this one database and
     * its transactions.
     */
    private final RoomDatabase __db;

    /**
     * Binds all fifteen columns for insert, in the column order of its SQL.
     */
    private final EntityInsertionAdapter<CustomAdReport> __insertionAdapterOfCustomAdReport;

    /**
     * Binds only the id for deletion.
     */
    private final EntityDeletionOrUpdateAdapter<CustomAdReport> __deletionAdapterOfCustomAdReport;

    /**
     * Binds the fifteen SET values plus a sixteenth value for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<CustomAdReport> __updateAdapterOfCustomAdReport;

    /**
     * Only stores the database and creates the adapters; no SQL runs until a DAO method is called.
     */
    public CustomReportingDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCustomAdReport = new EntityInsertionAdapter<CustomAdReport>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that would break a constraint instead of
                // failing the whole insert, so inserting a report whose id already exists leaves
                // the stored row unchanged.
                return "INSERT OR IGNORE INTO `custom_tb` (`id`,`clid`,`cdo_version`,`app_version`,`mcc`,`app_id`,`event_status`,`local_timestamp`,`provider`,`status`,`error_code`,`error_message`,`ad_unit_id`,`ad_id`,`custom_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CustomAdReport value) {
                // Placeholder numbers must match the column order in createQuery: id is 1, clid 2,
                // and so on up to custom_number at 15; a null boxed value is bound as SQL NULL
                // instead of being unboxed.
                if (value.getReportId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getReportId());
                }
                if (value.getClientId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getClientId());
                }
                if (value.getCdoVersion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCdoVersion());
                }
                if (value.getAppVersion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAppVersion());
                }
                if (value.getMobileCountryCode() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getMobileCountryCode());
                }
                if (value.getAppId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAppId());
                }
                if (value.getEventStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    // The enum is stored by its constant name, for example IN_DISPATCH becomes the
                    // text "IN_DISPATCH", which __ReportStatus_stringToEnum turns back into the
                    // constant on read.
                    stmt.bindString(7, __ReportStatus_enumToString(value.getEventStatus()));
                }
                if (value.getLocalTimestamp() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLocalTimestamp());
                }
                // The ad is flattened into columns 9 to 15 and read once into a local for all
                // seven of them.
                final AdInfo _tmpAd = value.getAd();
                if (_tmpAd != null) {
                    if (_tmpAd.getProvider() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, _tmpAd.getProvider());
                    }
                    if (_tmpAd.getStatus() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpAd.getStatus());
                    }
                    if (_tmpAd.getErrorCode() == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindLong(11, _tmpAd.getErrorCode());
                    }
                    if (_tmpAd.getErrorMessage() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmpAd.getErrorMessage());
                    }
                    if (_tmpAd.getAdUnitId() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpAd.getAdUnitId());
                    }
                    if (_tmpAd.getAdId() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindLong(14, _tmpAd.getAdId());
                    }
                    if (_tmpAd.getCustomNumber() == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindLong(15, _tmpAd.getCustomNumber());
                    }
                } else {
                    // With no ad every ad column is NULL, which queryByEventStatus later reads
                    // back as a null ad.
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                }
            }
        };
        this.__deletionAdapterOfCustomAdReport = new EntityDeletionOrUpdateAdapter<CustomAdReport>(__db) {
            @Override
            public String createQuery() {
                // Matches only on id, so the report's other fields are ignored; a report with a
                // null id binds NULL and, since id = NULL is never true in SQL, deletes nothing.
                return "DELETE FROM `custom_tb` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CustomAdReport value) {
                if (value.getReportId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getReportId());
                }
            }
        };
        this.__updateAdapterOfCustomAdReport = new EntityDeletionOrUpdateAdapter<CustomAdReport>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail this statement with an exception,
                // which leaves the surrounding transaction unmarked so update rolls it back. SET
                // id and WHERE id both take the same report id, so a row keeps its id.
                return "UPDATE OR ABORT `custom_tb` SET `id` = ?,`clid` = ?,`cdo_version` = ?,`app_version` = ?,`mcc` = ?,`app_id` = ?,`event_status` = ?,`local_timestamp` = ?,`provider` = ?,`status` = ?,`error_code` = ?,`error_message` = ?,`ad_unit_id` = ?,`ad_id` = ?,`custom_number` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CustomAdReport value) {
                if (value.getReportId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getReportId());
                }
                if (value.getClientId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getClientId());
                }
                if (value.getCdoVersion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCdoVersion());
                }
                if (value.getAppVersion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAppVersion());
                }
                if (value.getMobileCountryCode() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getMobileCountryCode());
                }
                if (value.getAppId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAppId());
                }
                if (value.getEventStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, __ReportStatus_enumToString(value.getEventStatus()));
                }
                if (value.getLocalTimestamp() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLocalTimestamp());
                }
                // Same flattening as in the insert adapter, binding the same fifteen values in the
                // same order before the WHERE id.
                final AdInfo _tmpAd = value.getAd();
                if (_tmpAd != null) {
                    if (_tmpAd.getProvider() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, _tmpAd.getProvider());
                    }
                    if (_tmpAd.getStatus() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpAd.getStatus());
                    }
                    if (_tmpAd.getErrorCode() == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindLong(11, _tmpAd.getErrorCode());
                    }
                    if (_tmpAd.getErrorMessage() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmpAd.getErrorMessage());
                    }
                    if (_tmpAd.getAdUnitId() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpAd.getAdUnitId());
                    }
                    if (_tmpAd.getAdId() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindLong(14, _tmpAd.getAdId());
                    }
                    if (_tmpAd.getCustomNumber() == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindLong(15, _tmpAd.getCustomNumber());
                    }
                } else {
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                }
                // Placeholder 16 is the WHERE id; a null report id binds NULL and the update
                // touches no row.
                if (value.getReportId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getReportId());
                }
            }
        };
    }

    /**
     * Null gives null; the default branch throws for any constant not listed here, so a new
     * ReportStatus constant needs a case in both converters.
     */
    private String __ReportStatus_enumToString(ReportStatus _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case AVAILABLE:
                    return "AVAILABLE";
                case IN_DISPATCH:
                    return "IN_DISPATCH";
                case DISPATCHED:
                    return "DISPATCHED";
                default:
                    throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }

    /**
     * Inverse of __ReportStatus_enumToString; the match is exact and case-sensitive, so stored
     * text such as "dispatched" throws IllegalArgumentException and ends the whole query.
     */
    private ReportStatus __ReportStatus_stringToEnum(String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "AVAILABLE":
                    return ReportStatus.AVAILABLE;
                case "IN_DISPATCH":
                    return ReportStatus.IN_DISPATCH;
                case "DISPATCHED":
                    return ReportStatus.DISPATCHED;
                default:
                    throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    /**
     * Every report passed is inserted in one transaction, so either all rows that aren't ignored
     * are written or, on an exception, none are.
     */
    @Override
    public void insert(CustomAdReport... customReports) {
        // Room's guard against calling this blocking method from inside a suspending coroutine
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCustomAdReport.insert(customReports);
            // Marks success only after every row was handled; if insert throws, this line is
            // skipped and endTransaction in finally rolls everything back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CustomReportingList customReports) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the DELETE once per report in the list; the count of removed rows that
            // handleMultiple returns is discarded.
            __deletionAdapterOfCustomAdReport.handleMultiple(customReports);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CustomReportingList customReports) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same as delete but with the UPDATE; reports whose id matches no row are passed over
            // without error.
            __updateAdapterOfCustomAdReport.handleMultiple(customReports);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The argument is a LIKE pattern, not an exact value: "%" matches every non-null status, "_"
     * matches any one character, and SQLite's LIKE ignores ASCII case, so "dispatched" also
     * matches rows stored as "DISPATCHED".
     */
    @Override
    public List<CustomAdReport> queryByEventStatus(String status) {
        final String _sql = "SELECT * FROM custom_tb WHERE event_status LIKE ?";
        // Takes a pooled statement object with one argument slot; it goes back to the pool through
        // release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null status binds NULL, and since LIKE with NULL is never true, the result is then an
        // empty list.
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the query without a cancellation signal; the cursor must be closed, which the
        // finally block does even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name, so the mapping does not depend on the
            // table's column order; a missing column throws IllegalArgumentException before any
            // row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clid");
            final int _cursorIndexOfCdoVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cdo_version");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
            final int _cursorIndexOfMobileCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfEventStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "event_status");
            final int _cursorIndexOfLocalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "local_timestamp");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
            final int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_unit_id");
            final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
            final int _cursorIndexOfCustomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_number");
            // Sized to the row count so the list does not grow while filling.
            final List<CustomAdReport> _result = new ArrayList<CustomAdReport>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CustomAdReport _item;
                final String _tmpClientId;
                // Each nullable column is checked with isNull first, so SQL NULL becomes Java null
                // rather than 0 or an empty value.
                if (_cursor.isNull(_cursorIndexOfClientId)) {
                    _tmpClientId = null;
                } else {
                    _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                }
                final String _tmpCdoVersion;
                if (_cursor.isNull(_cursorIndexOfCdoVersion)) {
                    _tmpCdoVersion = null;
                } else {
                    _tmpCdoVersion = _cursor.getString(_cursorIndexOfCdoVersion);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAppVersion)) {
                    _tmpAppVersion = null;
                } else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                }
                final Integer _tmpMobileCountryCode;
                if (_cursor.isNull(_cursorIndexOfMobileCountryCode)) {
                    _tmpMobileCountryCode = null;
                } else {
                    _tmpMobileCountryCode = _cursor.getInt(_cursorIndexOfMobileCountryCode);
                }
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null;
                } else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                }
                final AdInfo _tmpAd;
                // The ad is treated as absent only when all seven ad columns are NULL; if even one
                // holds a value an AdInfo is built, so a stored ad whose fields were all null
                // reads back as a null ad.
                if (_cursor.isNull(_cursorIndexOfProvider) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfErrorCode) && _cursor.isNull(_cursorIndexOfErrorMessage) && _cursor.isNull(_cursorIndexOfAdUnitId) && _cursor.isNull(_cursorIndexOfAdId) && _cursor.isNull(_cursorIndexOfCustomNumber)) {
                    _tmpAd = null;
                } else {
                    final String _tmpProvider;
                    if (_cursor.isNull(_cursorIndexOfProvider)) {
                        _tmpProvider = null;
                    } else {
                        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                    }
                    final String _tmpStatus;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                    }
                    final Integer _tmpErrorCode;
                    if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                        _tmpErrorCode = null;
                    } else {
                        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                    }
                    final String _tmpErrorMessage;
                    if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                        _tmpErrorMessage = null;
                    } else {
                        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                    }
                    final String _tmpAdUnitId;
                    if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
                        _tmpAdUnitId = null;
                    } else {
                        _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
                    }
                    final Integer _tmpAdId;
                    if (_cursor.isNull(_cursorIndexOfAdId)) {
                        _tmpAdId = null;
                    } else {
                        _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
                    }
                    // The AdInfo constructor takes six fields; custom_number is applied afterwards
                    // through its setter.
                    _tmpAd = new AdInfo(_tmpProvider, _tmpStatus, _tmpErrorCode, _tmpErrorMessage, _tmpAdUnitId, _tmpAdId);
                    final Integer _tmpCustomNumber;
                    if (_cursor.isNull(_cursorIndexOfCustomNumber)) {
                        _tmpCustomNumber = null;
                    } else {
                        _tmpCustomNumber = _cursor.getInt(_cursorIndexOfCustomNumber);
                    }
                    _tmpAd.setCustomNumber(_tmpCustomNumber);
                }
                // Report id, event status and timestamp are not constructor arguments here and are
                // set on the built report afterwards.
                _item = new CustomAdReport(_tmpClientId, _tmpCdoVersion, _tmpAppVersion, _tmpAd, _tmpMobileCountryCode, _tmpAppId);
                final Integer _tmpReportId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpReportId = null;
                } else {
                    _tmpReportId = _cursor.getInt(_cursorIndexOfId);
                }
                _item.setReportId(_tmpReportId);
                // No isNull check here: the value goes straight to __ReportStatus_stringToEnum,
                // which maps a null string to null and throws for any text other than the three
                // constant names.
                _item.setEventStatus(__ReportStatus_stringToEnum(_cursor.getString(_cursorIndexOfEventStatus)));
                final String _tmpLocalTimestamp;
                if (_cursor.isNull(_cursorIndexOfLocalTimestamp)) {
                    _tmpLocalTimestamp = null;
                } else {
                    _tmpLocalTimestamp = _cursor.getString(_cursorIndexOfLocalTimestamp);
                }
                _item.setLocalTimestamp(_tmpLocalTimestamp);
                _result.add(_item);
            }
            // Rows come back in whatever order SQLite returns them, since the query has no ORDER
            // BY.
            return _result;
        } finally {
            // Both run on every exit, including a throw from a converter or a column lookup.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because this class converts ReportStatus itself and uses no separate
     * converter classes.
     */
    public static List<java.lang.Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
