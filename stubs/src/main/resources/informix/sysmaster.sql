-- Stand-in schema of the Informix sysmaster tables that the health check reads.
-- Sizes are DECIMAL so that dividing them gives a fraction, as it does on Informix.
CREATE TABLE sysdbspaces (
  dbsnum INT PRIMARY KEY,
  name VARCHAR(128) NOT NULL,
  pagesize DECIMAL(10) NOT NULL
);

CREATE TABLE syschunks (
  chknum INT PRIMARY KEY,
  dbsnum INT NOT NULL,
  chksize DECIMAL(16) NOT NULL,
  nfree DECIMAL(16) NOT NULL
);

-- rowid stands for Informix's row id, which syslocks.rowidlk names
CREATE TABLE sysdatabases (
  rowid INT PRIMARY KEY,
  name VARCHAR(128) NOT NULL
);

CREATE TABLE syssessions (
  sid INT PRIMARY KEY,
  username VARCHAR(32) NOT NULL,
  hostname VARCHAR(256),
  pid INT
);

CREATE TABLE syslocks (
  tabname VARCHAR(128) NOT NULL,
  rowidlk INT,
  owner INT NOT NULL
);
