-- Sample db_cra rows of node 2 (node 1 has the same).
INSERT INTO configseed VALUES ('resource', 6), ('skill', 4), ('contactservicequeue', 3), ('PurgeHistory', 12);
INSERT INTO resource VALUES (1, 'agent1', 't'), (2, 'agent2', 't'), (3, 'agent3', 't'), (4, 'agent4', 't'), (5, 'agent5', 'f');
INSERT INTO skill VALUES (1, 'Sales', 't'), (2, 'Support', 't'), (3, 'Billing', 't');
INSERT INTO contactservicequeue VALUES (1, 'SalesCSQ', 't'), (2, 'SupportCSQ', 't');
INSERT INTO resourceskillmapping VALUES (1, 1, 5), (1, 2, 3), (2, 2, 5), (3, 1, 2), (3, 2, 4), (3, 3, 1), (4, 3, 5);
