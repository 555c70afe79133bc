-- The app's own database: remote switches (remarks) and the city list. Run once when it is created.
CREATE TABLE remark (id INTEGER PRIMARY KEY, value TEXT);
-- overseas: 1 = overseas city; time_zone: the city's time zone id
CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, name_en TEXT, province_id INTEGER, district_id INTEGER,
    overseas INTEGER NOT NULL DEFAULT 0, time_zone TEXT NOT NULL DEFAULT 'Asia/Shanghai');
-- 151130 = "true": the Baidu map screens; 150010: host of the Google Maps script (empty = default)
INSERT INTO remark VALUES (151130, 'false');
INSERT INTO city VALUES (1, '北京', 'Beijing', 1, 0, 0, 'Asia/Shanghai');
INSERT INTO city VALUES (2, '上海', 'Shanghai', 2, 0, 0, 'Asia/Shanghai');
INSERT INTO city VALUES (17, '杭州', 'Hangzhou', 18, 0, 0, 'Asia/Shanghai');
INSERT INTO city VALUES (30, '深圳', 'Shenzhen', 15, 0, 0, 'Asia/Shanghai');
INSERT INTO city VALUES (228, '东京', 'Tokyo', 0, 0, 1, 'Asia/Tokyo');
INSERT INTO city VALUES (633, '纽约', 'New York', 0, 0, 1, 'America/New_York');
