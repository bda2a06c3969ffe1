-- Builds applist.db on first use (Utils.loadDB): one statement per line.
-- Columns are read by position from SELECT *, so keep their order.
CREATE TABLE applist (title TEXT, icon TEXT, link TEXT, show INTEGER, id INTEGER PRIMARY KEY);
CREATE TABLE applock (name TEXT, appid TEXT, timeopen INTEGER, islock TEXT, pin TEXT);
INSERT INTO applist VALUES ('Messenger', 'messenger', 'https://www.messenger.com', 1, 1);
INSERT INTO applist VALUES ('WhatsApp', 'whatsapp', 'https://web.whatsapp.com', 1, 2);
INSERT INTO applist VALUES ('Telegram', 'telegram', 'https://web.telegram.org', 1, 3);
INSERT INTO applist VALUES ('Skype', 'skype', 'https://web.skype.com', 1, 4);
INSERT INTO applist VALUES ('Discord', 'discord', 'https://discord.com/app', 0, 5);
INSERT INTO applist VALUES ('Slack', 'slack', 'https://app.slack.com', 0, 6);
INSERT INTO applist VALUES ('Instagram', 'instagram', 'https://www.instagram.com/direct/inbox/', 0, 7);
