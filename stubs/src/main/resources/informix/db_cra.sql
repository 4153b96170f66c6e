-- Stand-in schema of the UCCX configuration database db_cra: the tables that the health check counts.
CREATE TABLE configseed (
  tablename VARCHAR(64) PRIMARY KEY,
  id INT NOT NULL
);

CREATE TABLE resource (
  resourceid INT PRIMARY KEY,
  resourcename VARCHAR(50) NOT NULL,
  active CHAR(1) NOT NULL
);

CREATE TABLE skill (
  skillid INT PRIMARY KEY,
  skillname VARCHAR(50) NOT NULL,
  active CHAR(1) NOT NULL
);

CREATE TABLE contactservicequeue (
  csqid INT PRIMARY KEY,
  csqname VARCHAR(50) NOT NULL,
  active CHAR(1) NOT NULL
);

CREATE TABLE resourceskillmapping (
  resourceid INT NOT NULL,
  skillid INT NOT NULL,
  competencelevel INT NOT NULL
);
