-- Sample sysmaster rows of node 1: dbspaces at 40%, 20% and 30%; sessions of both nodes, the
-- standalone CUIC (127.0.0.3) and one wallboard client, each locking db_cra.
INSERT INTO sysdbspaces VALUES (1, 'rootdbs', 2048), (2, 'db_cra', 2048), (3, 'db_cra_repository', 2048), (4, 'db_hist', 2048);
INSERT INTO syschunks VALUES (1, 1, 102400, 51200), (2, 2, 512000, 307200), (3, 3, 256000, 204800), (4, 4, 1024000, 716800);
INSERT INTO sysdatabases VALUES (1, 'sysmaster'), (2, 'db_cra'), (3, 'db_cra_repository'), (4, 'db_hist');
INSERT INTO syssessions VALUES
  (11, 'uccxhruser', 'localhost', 1011),
  (12, 'uccxhruser', '127.0.0.2', 2012),
  (13, 'uccxhruser', '127.0.0.3', 3013),
  (14, 'uccxwallboard', 'wallboard1.example.com', 4014),
  (15, 'informix', 'localhost', 15);
INSERT INTO syslocks VALUES ('sysdatabases', 2, 11), ('sysdatabases', 2, 12), ('sysdatabases', 2, 13), ('sysdatabases', 2, 14), ('sysdatabases', 2, 15);
