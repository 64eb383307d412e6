/*
 * Lists the seven tables of the local store, each constant pairing a table name with its CREATE
 * statement taken from DbTables, so code that builds the schema can walk values() in declaration
 * order, from DEVICE to SCI, rather than naming each table itself.
 */
package com.calldorado.sdk.framework;

/**
 * The seven tables of the local store with their CREATE statements from DbTables.
 */
enum TableDefinition
{
    DEVICE(DbTables.deviceTableName, DbTables.createDeviceTableSql),
    CONNECTION(DbTables.connectionTableName, DbTables.createConnectionTableSql),
    QOS(DbTables.qosTableName, DbTables.createQosTableSql),
    WIFI_VISIBILITY(DbTables.wifiVisibilityTableName, DbTables.createWifiVisibilityTableSql),
    VTABLE(DbTables.vTableName, DbTables.createVTableSql),
    VTABLE_ABR(DbTables.vTableAbrName, DbTables.createVTableAbrSql),
    SCI(DbTables.sciTableName, DbTables.createSciTableSql);

    private final String tableName;
    private final String createSql;

    TableDefinition(String tableName, String createSql) {
        this.tableName = tableName;
        this.createSql = createSql;
    }

    String getTableName() {
        return tableName;
    }

    String getCreateSql() {
        return createSql;
    }
}
