package com.calldorado.sdk.framework;

/**
 * The kinds of database failure UtilityFunctions.toDbErrorType tells apart; DbErrorRepair acts
 * on them.
 */
enum DbError
{
    NOT_DB_ERROR,
    DB_SQL_EXCEPTION,
    DB_DISK_FULL,
    DB_READ_ONLY,
    DB_LOCKED,
    DB_DISK_MALFORMED,
    DB_DISK_IO_ERROR,
    DB_CANTOPEN,
    DB_SQL_CONSTRAINT_EXCEPTION
}
