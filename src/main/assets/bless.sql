INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, 1, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, 27, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 2, 7, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (640, 1, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (650, 1, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (650, 1, 24, 0);
