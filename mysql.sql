-- SolleTec's tables for MySQL 8 and MariaDB: load once into the database before the first start with
-- database.type: mysql. The same columns, defaults and keys as StorageManager.createTables, whose TEXT
-- keys MySQL refuses; with these in place its CREATE TABLE IF NOT EXISTS leaves them be.

CREATE TABLE IF NOT EXISTS sf_players (
    uuid             VARCHAR(36) PRIMARY KEY,
    name             TEXT NOT NULL,
    presence         VARCHAR(16) DEFAULT 'ONLINE',
    priv_msg         VARCHAR(32) DEFAULT 'ALL',
    priv_freq        VARCHAR(32) DEFAULT 'ALL',
    priv_status      VARCHAR(32) DEFAULT 'ALL',
    notify_join      INTEGER DEFAULT 1,
    notify_leave     INTEGER DEFAULT 1,
    notify_death     INTEGER DEFAULT 0,
    notify_only_best INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS sf_friends (
    player_uuid  VARCHAR(36) NOT NULL,
    friend_uuid  VARCHAR(36) NOT NULL,
    friend_name  VARCHAR(64) NOT NULL DEFAULT '',
    added_ts     BIGINT NOT NULL,
    interactions INTEGER DEFAULT 0,
    manual_best  INTEGER DEFAULT 0,
    PRIMARY KEY (player_uuid, friend_uuid)
);

CREATE TABLE IF NOT EXISTS sf_requests (
    from_uuid VARCHAR(36) NOT NULL,
    to_uuid   VARCHAR(36) NOT NULL,
    ts        BIGINT NOT NULL,
    PRIMARY KEY (from_uuid, to_uuid)
);
