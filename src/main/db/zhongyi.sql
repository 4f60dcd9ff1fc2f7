-- zhongyi.db: the content tables that SqliteManager reads and onCreateTable does not create.
-- Build (from the project root):
--   rm -f src/main/assets/zhongyi.db && sqlite3 src/main/assets/zhongyi.db < src/main/db/zhongyi.sql
-- user_version stays 0: when the copied file is first opened, SQLiteOpenHelper runs onCreate,
-- which adds the cache tables (if not exists) and sets the version to 15; these tables are kept.

BEGIN;

-- 体质：id 1..9 in the order the result screens use (score slot id-1)
CREATE TABLE tizhi (id integer primary key, name text, xingtitezheng text, xinlitezheng text,
 changjianbiaoxian text, shiyingnengli text, fabingqingxiang text);
INSERT INTO tizhi VALUES
(1,'阳虚体质','肌肉松软不实。','性格多沉静、内向。','平素怕冷，手足不温，喜热饮食，精神不振，舌淡胖嫩。','耐夏不耐冬，易感风、寒、湿邪。','易患痰饮、肿胀、泄泻等病，感邪易从寒化。'),
(2,'阴虚体质','体形偏瘦。','性情急躁，外向好动，活泼。','手足心热，口燥咽干，鼻微干，喜冷饮，大便干燥，舌红少津。','耐冬不耐夏，不耐受暑、热、燥邪。','易患虚劳、失眠等病，感邪易从热化。'),
(3,'气虚体质','肌肉松软不实。','性格内向，不喜冒险。','语音低弱，气短懒言，容易疲乏，精神不振，易出汗。','不耐受风、寒、暑、湿邪。','易患感冒、内脏下垂等病，病后康复缓慢。'),
(4,'痰湿体质','体形肥胖，腹部肥满松软。','性格偏温和、稳重，多善于忍耐。','面部皮肤油脂较多，多汗且黏，胸闷，痰多，口黏腻，喜食肥甘，舌苔腻。','对梅雨季节及潮湿环境适应能力差。','易患消渴、中风、胸痹等病。'),
(5,'湿热体质','形体中等或偏瘦。','容易心烦急躁。','面垢油光，易生痤疮，口苦口干，身重困倦，大便黏滞，小便短黄，舌红苔黄腻。','对夏末秋初湿热气候较难适应。','易患疮疖、黄疸、热淋等病。'),
(6,'血瘀体质','胖瘦均见。','易烦，健忘。','肤色晦暗，色素沉着，容易出现瘀斑，口唇暗淡，舌暗或有瘀点。','不耐受寒邪。','易患癥瘕及痛证、血证等。'),
(7,'特禀体质','过敏体质者一般无特殊形体特征。','随禀质不同情况各异。','过敏体质者常见哮喘、风团、咽痒、鼻塞、喷嚏等。','适应能力差，易致过敏的季节里容易旧病复发。','易患哮喘、荨麻疹、花粉症及药物过敏等。'),
(8,'气郁体质','形体瘦者为多。','性格内向不稳定，敏感多虑。','神情抑郁，情感脆弱，烦闷不乐，常叹气，舌淡红，苔薄白。','对精神刺激适应能力较差，不适应阴雨天气。','易患失眠、梅核气、郁证等。'),
(9,'平和体质','体形匀称健壮。','性格随和开朗。','面色润泽，头发有光泽，目光有神，精力充沛，睡眠良好，胃口好，二便正常。','对自然环境和社会环境适应能力较强。','平素患病较少。');

-- 体质问卷：status 为答题得分（1..5），restorData 清零。
-- 20 与 5 同题（setScore 照抄），60/61/63/66 为 16/22/4/44 的平和质反向题（6-得分）；
-- 这五题不在全套问卷中出现。平和质(9)的题都按“没有=健康”提问，答题时反向计分。
CREATE TABLE tizhitiku (id integer primary key, tizhi integer, question text, status integer default 0);
INSERT INTO tizhitiku(id,tizhi,question) VALUES
(1,1,'您手脚发凉吗？'),
(2,1,'您胃脘部、背部或腰膝部怕冷吗？'),
(3,1,'您比别人更怕冷、衣服穿得更多吗？'),
(4,1,'您比一般人耐受不了寒冷（冬天的寒冷、夏天的冷空调）吗？'),
(5,4,'您面部或鼻部有油腻感或者油亮发光吗？'),
(6,1,'您吃（喝）凉的东西会感到不舒服吗？'),
(7,1,'您受凉或吃凉的东西后，容易拉肚子吗？'),
(8,1,'您比别人容易患感冒吗？'),
(9,2,'您感到手脚心发热吗？'),
(10,2,'您感觉身体、脸上发热吗？'),
(11,2,'您皮肤或口唇干吗？'),
(12,2,'您口唇的颜色比一般人红吗？'),
(13,2,'您容易便秘或大便干燥吗？'),
(14,2,'您面部两颧潮红或偏红吗？'),
(15,2,'您感到眼睛干涩吗？'),
(16,3,'您容易疲乏吗？'),
(17,2,'您感到口干咽燥、总想喝水吗？'),
(18,3,'您容易气短（呼吸短促，接不上气）吗？'),
(19,3,'您容易心慌吗？'),
(20,5,'您面部或鼻部有油腻感或者油亮发光吗？'),
(21,3,'您容易头晕或站起时眼前发黑吗？'),
(22,3,'您说话声音低弱无力吗？'),
(23,3,'您喜欢安静、懒得说话吗？'),
(24,3,'您活动量稍大就容易出虚汗吗？'),
(25,3,'您感冒后很久才能好吗？'),
(26,4,'您感到胸闷或腹部胀满吗？'),
(27,4,'您感到身体沉重不轻松吗？'),
(28,4,'您腹部肥满松软吗？'),
(29,4,'您上眼睑比别人肿（轻微隆起）吗？'),
(30,4,'您嘴里有黏黏的感觉吗？'),
(31,4,'您平时痰多，总感到咽喉部有痰堵着吗？'),
(32,4,'您舌苔厚腻或有舌苔厚厚的感觉吗？'),
(33,5,'您容易生痤疮或疮疖吗？'),
(34,5,'您感到口苦或嘴里有异味吗？'),
(35,5,'您大便黏滞不爽、有解不尽的感觉吗？'),
(36,5,'您小便时尿道有发热感、尿色深吗？'),
(37,5,'您白带颜色发黄吗？（限女性回答）'),
(38,5,'您的阴囊部位潮湿吗？（限男性回答）'),
(39,6,'您的皮肤会不知不觉出现青紫瘀斑吗？'),
(40,6,'您两颧部有细微红丝吗？'),
(41,6,'您身体上有哪里固定疼痛吗？'),
(42,6,'您面色晦暗或容易出现褐斑吗？'),
(43,6,'您容易有黑眼圈吗？'),
(44,8,'您感到闷闷不乐、情绪低沉吗？'),
(45,6,'您口唇颜色偏暗吗？'),
(46,6,'您身上容易出现针刺样的疼痛吗？'),
(47,7,'您没有感冒时也会打喷嚏吗？'),
(48,7,'您没有感冒时也会鼻塞、流鼻涕吗？'),
(49,7,'您会因季节、温度变化或异味而咳喘吗？'),
(50,7,'您容易过敏（对药物、食物、气味、花粉等）吗？'),
(51,7,'您的皮肤容易起荨麻疹（风团、风疹块）吗？'),
(52,7,'您的皮肤因过敏出现过紫红色瘀点、瘀斑吗？'),
(53,7,'您的皮肤一抓就红，并出现抓痕吗？'),
(54,8,'您容易精神紧张、焦虑不安吗？'),
(55,8,'您多愁善感、感情脆弱吗？'),
(56,8,'您容易感到害怕或受到惊吓吗？'),
(57,8,'您胁肋部或乳房胀痛吗？'),
(58,8,'您无缘无故叹气吗？'),
(59,8,'您咽喉部有异物感，吐之不出、咽之不下吗？'),
(60,9,'您容易疲乏吗？'),
(61,9,'您说话声音低弱无力吗？'),
(62,9,'您容易失眠吗？'),
(63,9,'您比一般人耐受不了寒冷（冬天的寒冷、夏天的冷空调）吗？'),
(64,9,'您容易忘事（健忘）吗？'),
(65,9,'您感到精力不济、做事提不起劲吗？'),
(66,9,'您感到闷闷不乐、情绪低沉吗？');

-- 3分钟寒热测试：11 道是非题，tizhi 均为 12；答“是”记 1，合计大于 5 为热性体质
CREATE TABLE threeminutes (id integer primary key, tizhi integer, question text, status integer default 0);
INSERT INTO threeminutes(id,tizhi,question) VALUES
(1,12,'您平时怕热、喜欢凉爽吗？'),
(2,12,'您经常口渴、喜欢喝冷饮吗？'),
(3,12,'您的脸色常常发红吗？'),
(4,12,'您比别人容易出汗吗？'),
(5,12,'您的小便颜色偏黄吗？'),
(6,12,'您容易便秘或大便干硬吗？'),
(7,12,'您的舌头偏红、舌苔偏黄吗？'),
(8,12,'您容易心烦、急躁吗？'),
(9,12,'您手脚心常常发热吗？'),
(10,12,'您容易口舌生疮或长痘吗？'),
(11,12,'您进入空调房间会觉得很舒服吗？');

-- 体质养生方案：9 种体质 × 24 节气，由体质要点、季节要点和节气提示组合而成
CREATE TABLE tizhiyangsheng (id integer primary key, tizhi text, jieqi text, yangshengyuanze text,
 yundong text, qiju text, qingxu text, yinshiyangsheng text, chayinyangsheng text,
 baojianyangsheng text, aijiuyangsheng text);
WITH
t(k, tizhi, yuanze, yundong, qiju, qingxu, yinshi, chayin, baojian, aijiu) AS (VALUES
(1,'阳虚体质','温补阳气，避寒就温','宜舒缓柔和的运动，如散步、太极拳，避免大汗','注意保暖，尤其是腰背和下肢，避免久居寒湿之地','多与人交往，听轻快的音乐，消除沉闷情绪','宜食羊肉、韭菜、生姜、核桃等温阳食物，少食生冷','可饮红茶、生姜红枣茶','可常按揉关元、命门、足三里','可艾灸关元、命门、足三里，每穴10～15分钟'),
(2,'阴虚体质','滋阴降火，镇静安神','宜中小强度运动，如太极拳、八段锦，避免大汗伤阴','保证充足睡眠，避免熬夜，居室宜安静凉爽','遇事冷静，少与人争，学会调节情绪','宜食百合、银耳、鸭肉、梨等甘凉滋润食物，少食辛辣','可饮麦冬茶、枸杞菊花茶','可常按揉太溪、三阴交、照海','艾灸宜少用，可温和灸三阴交5～10分钟'),
(3,'气虚体质','培补元气，补气健脾','宜柔缓运动，如散步、太极拳，循序渐进，不宜过劳','起居有常，注意保暖，避免劳汗当风','保持乐观，避免过度思虑','宜食山药、大枣、小米、鸡肉等益气健脾食物','可饮黄芪红枣茶','可常按揉足三里、气海','可艾灸气海、关元、足三里，每穴10分钟'),
(4,'痰湿体质','健脾利湿，化痰泄浊','宜长期坚持中等强度运动，如快走、慢跑、游泳','居室宜干燥通风，衣着透气，避免久居潮湿之地','保持心境平和，培养兴趣爱好','饮食宜清淡，多食冬瓜、白萝卜、赤小豆，少食肥甘厚味','可饮荷叶茶、陈皮茶','可常按揉丰隆、足三里、阴陵泉','可艾灸足三里、丰隆、中脘，每穴10分钟'),
(5,'湿热体质','清热祛湿，疏肝利胆','宜较大强度运动，如跑步、游泳、球类，以助排湿散热','避免熬夜，居室宜干燥通风，衣着宽松透气','克制急躁情绪，保持心情舒畅','宜食绿豆、冬瓜、苦瓜、芹菜等清热利湿食物，少食辛辣油腻，戒烟限酒','可饮绿茶、菊花茶','可常按揉曲池、阴陵泉、合谷','不宜多灸，可在医师指导下少量施灸阴陵泉'),
(6,'血瘀体质','活血祛瘀，疏利通络','宜多做有益心脏血脉的运动，如太极拳、健身操、步行','注意保暖，避免久坐，作息规律','培养乐观情绪，避免郁闷','宜食山楂、黑木耳、洋葱等活血食物，少食寒凉','可饮山楂红糖茶、玫瑰花茶','可常按揉血海、膈俞、三阴交','可艾灸血海、三阴交，每穴10分钟'),
(7,'特禀体质','益气固表，养血消风','宜适度运动增强体质，花粉季节减少户外运动','居室宜通风洁净，避免接触过敏原','保持心情舒畅，避免紧张','饮食宜清淡均衡，少食鱼虾、辛辣等易致敏食物','可饮黄芪茶、大枣茶','可常按揉足三里、迎香、风池','可艾灸足三里、肺俞，每穴10分钟'),
(8,'气郁体质','疏肝理气，调畅情志','宜多参加户外和集体运动，如登山、跑步、舞蹈','作息规律，居室宜明亮，多晒太阳','多与人交流，培养兴趣爱好，学会倾诉','宜食黄花菜、萝卜、柑橘等行气解郁食物','可饮玫瑰花茶、佛手茶','可常按揉太冲、膻中、期门','可艾灸膻中、太冲，每穴5～10分钟'),
(9,'平和体质','饮食有节，劳逸结合，保持阴阳平衡','可根据年龄和兴趣选择运动，如慢跑、游泳、太极拳','起居有常，不妄作劳','保持乐观开朗，精神愉快','饮食宜多样，粗细搭配，不偏食','可饮淡绿茶或花草茶','可常按揉足三里、涌泉','可艾灸足三里，每次10分钟，用于保健')),
s(season, yuanze, yundong, qiju, yinshi) AS (VALUES
('春','春季阳气生发，宜养肝护阳，','春季宜多到户外活动。','宜夜卧早起，衣着渐减，注意防风；','春季宜少酸增甘，多食时令蔬菜；'),
('夏','夏季阳气旺盛，宜养心防暑，','夏季运动宜在早晚凉爽时进行。','宜晚睡早起，适当午休，避免贪凉；','夏季饮食宜清淡，注意饮食卫生；'),
('秋','秋季燥气当令，宜养肺润燥，','秋季运动量可逐渐增加。','宜早卧早起，适时添衣；','秋季宜少辛增酸，多食润燥之品；'),
('冬','冬季寒气当令，宜养肾藏精，','冬季运动宜待日出后进行，注意保暖。','宜早卧晚起，注意防寒保暖；','冬季宜温补，忌生冷；')),
j(n, jieqi, season, note) AS (VALUES
(1,'立春','春','立春为一年之始，阳气初生'),(2,'雨水','春','雨水时节降雨增多，湿气渐重'),
(3,'惊蛰','春','惊蛰春雷始鸣，万物复苏'),(4,'春分','春','春分昼夜平分，宜调和阴阳'),
(5,'清明','春','清明气清景明，宜踏青舒肝'),(6,'谷雨','春','谷雨雨生百谷，注意祛湿'),
(7,'立夏','夏','立夏夏季开始，气温渐高'),(8,'小满','夏','小满湿热渐盛，宜清热利湿'),
(9,'芒种','夏','芒种湿热交蒸，宜防暑祛湿'),(10,'夏至','夏','夏至阳气最盛，宜护阳养阴'),
(11,'小暑','夏','小暑天气炎热，宜清暑益气'),(12,'大暑','夏','大暑一年最热，谨防中暑'),
(13,'立秋','秋','立秋暑去凉来，宜收敛神气'),(14,'处暑','秋','处暑暑热渐退，早晚转凉'),
(15,'白露','秋','白露天气转凉，宜防寒润燥'),(16,'秋分','秋','秋分昼夜均分，宜阴阳平衡'),
(17,'寒露','秋','寒露气温下降，宜防寒保暖'),(18,'霜降','秋','霜降天气渐冷，宜平补'),
(19,'立冬','冬','立冬万物收藏，宜敛阳护阴'),(20,'小雪','冬','小雪气温骤降，宜温补'),
(21,'大雪','冬','大雪天寒地冻，宜温养肾阳'),(22,'冬至','冬','冬至阴极阳生，宜养精蓄锐'),
(23,'小寒','冬','小寒天气寒冷，宜防寒保暖'),(24,'大寒','冬','大寒为一年之末，宜固护阳气'))
INSERT INTO tizhiyangsheng(tizhi, jieqi, yangshengyuanze, yundong, qiju, qingxu, yinshiyangsheng,
 chayinyangsheng, baojianyangsheng, aijiuyangsheng)
SELECT t.tizhi, j.jieqi, j.note || '。' || s.yuanze || t.tizhi || '宜' || t.yuanze || '。',
 t.yundong || '；' || s.yundong, s.qiju || t.qiju || '。', t.qingxu || '。',
 s.yinshi || t.yinshi || '。', t.chayin || '。', t.baojian || '。', t.aijiu || '。'
FROM t, j JOIN s ON s.season = j.season ORDER BY t.k, j.n;

-- 中医百科（ChineseCyclopediaFragment 的各表）。flag 3 的表（pianfang、zhenjiu、jibing）由
-- getHerbalistChineseDetailById2 读编号列，另一组列由 getHerbalistChineseDetailById 读取，两组都建。
-- 每表都有 fenlei，供 getHerbalistFenlei / getHerbalistInfosByFenlei 使用。

CREATE TABLE pianfang (id integer primary key, name text, fenlei text, zhiliaoyuanze text, shoufa text, quxue text, caozuo text,
pf1 text,pf2 text,pf3 text,pf4 text,pf5 text,pf6 text,pf7 text,pf8 text,pf9 text,pf10 text,pf11 text,pf12 text,pf13 text,pf14 text,pf15 text,pf16 text,pf17 text,pf18 text,pf19 text,pf20 text,pf21 text,pf22 text,pf23 text,pf24 text,pf25 text,pf26 text,pf27 text,pf28 text,pf29 text,pf30 text,pf31 text,pf32 text,pf33 text,pf34 text,pf35 text,pf36 text,pf37 text,pf38 text,pf39 text,pf40 text,pf41 text,pf42 text,pf43 text,pf44 text,pf45 text,pf46 text,pf47 text,pf48 text,pf49 text,pf50 text,pf51 text,pf52 text,pf53 text,pf54 text,pf55 text,pf56 text,pf57 text,pf58 text,pf59 text,pf60 text,pf61 text,pf62 text,pf63 text,pf64 text,pf65 text,pf66 text,pf67 text);
INSERT INTO pianfang(id,name,fenlei,pf1,pf2,pf3) VALUES
(1,'感冒','内科','生姜3片、葱白3段，水煎趁热服，盖被取微汗，适用于风寒感冒初起。','菊花、桑叶各10克，沸水冲泡代茶饮，适用于风热感冒。',NULL),
(2,'咳嗽','内科','白萝卜1个切片，加冰糖适量蒸熟，吃萝卜喝汤。','川贝母3克研粉，与梨一同蒸服，适用于燥热咳嗽。',NULL),
(3,'失眠','内科','酸枣仁15克捣碎，水煎睡前服。','睡前用热水泡脚20分钟，并按揉脚心涌泉穴。','小米加红枣适量煮粥，晚餐食用。'),
(4,'腹泻','消化科','炒山药30克研粉，加水煮成糊服用，适用于脾虚久泻。','焦山楂15克水煎服，适用于伤食腹泻。',NULL);

CREATE TABLE zhenjiu (id integer primary key, name text, fenlei text, zhengxing text, zhengzhuang text, zhifa text, chufang text,
zhengxing1 text,zhengzhuang1 text,zhifa1 text,chufang1 text,zhengxing2 text,zhengzhuang2 text,zhifa2 text,chufang2 text,zhengxing3 text,zhengzhuang3 text,zhifa3 text,chufang3 text);
INSERT INTO zhenjiu(id,name,fenlei,zhengxing1,zhengzhuang1,zhifa1,chufang1,zhengxing2,zhengzhuang2,zhifa2,chufang2,zhengxing3,zhengzhuang3,zhifa3,chufang3) VALUES
(1,'头痛','内科','外感头痛','头痛连及项背，遇风加重，伴怕冷发热。','疏风解表，通络止痛。','风池、百会、太阳、列缺、合谷。',
 '肝阳头痛','头胀痛、眩晕，心烦易怒，面红口苦。','平肝潜阳。','百会、风池、太冲、太溪。',
 '血虚头痛','头隐痛，遇劳加重，面色少华。','养血止痛。','百会、足三里、三阴交、血海。'),
(2,'面瘫','神经科','风寒袭络','突然口眼歪斜，发病前面部受凉。','祛风散寒，通经活络。','阳白、四白、地仓、颊车、合谷。',
 '风热袭络','口眼歪斜，伴耳后疼痛，口干。','疏风清热。','翳风、地仓、颊车、曲池、合谷。',NULL,NULL,NULL,NULL),
(3,'腰痛','骨伤科','寒湿腰痛','腰部冷痛沉重，阴雨天加重。','散寒除湿，温经通络。','肾俞、腰阳关、委中，加灸。',
 '肾虚腰痛','腰部酸软隐痛，劳累后加重。','补肾强腰。','肾俞、命门、太溪、委中。',
 '瘀血腰痛','腰痛如刺，痛处固定，转侧不利。','活血化瘀。','阿是穴、膈俞、委中。');

CREATE TABLE jibing (id integer primary key, name text, fenlei text, xiyibingming text, zhuyaozhengzhuang text, fuzhujiancha text, zhenghouzhenduan text,
zhengxing1 text,zhuyaozhengzhuang1 text,zhifa1 text,tuijianfangyao1 text,tuijianzhongchengyao1 text,zhengxing2 text,zhuyaozhengzhuang2 text,zhifa2 text,tuijianfangyao2 text,tuijianzhongchengyao2 text,zhengxing3 text,zhuyaozhengzhuang3 text,zhifa3 text,tuijianfangyao3 text,tuijianzhongchengyao3 text,zhengxing4 text,zhuyaozhengzhuang4 text,zhifa4 text,tuijianfangyao4 text,tuijianzhongchengyao4 text,zhengxing5 text,zhuyaozhengzhuang5 text,zhifa5 text,tuijianfangyao5 text,tuijianzhongchengyao5 text,zhengxing6 text,zhuyaozhengzhuang6 text,zhifa6 text,tuijianfangyao6 text,tuijianzhongchengyao6 text,zhengxing7 text,zhuyaozhengzhuang7 text,zhifa7 text,tuijianfangyao7 text,tuijianzhongchengyao7 text,zhengxing8 text,zhuyaozhengzhuang8 text,zhifa8 text,tuijianfangyao8 text,tuijianzhongchengyao8 text);
INSERT INTO jibing(id,name,fenlei,xiyibingming,zhuyaozhengzhuang,fuzhujiancha,zhenghouzhenduan,
 zhengxing1,zhuyaozhengzhuang1,zhifa1,tuijianfangyao1,tuijianzhongchengyao1,
 zhengxing2,zhuyaozhengzhuang2,zhifa2,tuijianfangyao2,tuijianzhongchengyao2,
 zhengxing3,zhuyaozhengzhuang3,zhifa3,tuijianfangyao3,tuijianzhongchengyao3) VALUES
(1,'胃痛','脾胃病','急慢性胃炎、消化性溃疡。','上腹胃脘部疼痛，伴胀满、嗳气、食欲不振。','胃镜、幽门螺杆菌检测。','以胃脘部疼痛为主症，常与饮食、情志有关。',
 '寒邪客胃','胃痛突发，怕冷喜暖，得温痛减。','温胃散寒止痛。','良附丸加减。','良附丸。',
 '肝气犯胃','胃脘胀痛，连及两胁，嗳气频繁。','疏肝理气和胃。','柴胡疏肝散加减。','气滞胃痛颗粒。',
 '脾胃虚寒','胃痛隐隐，喜温喜按，空腹痛甚。','温中健脾。','黄芪建中汤加减。','附子理中丸。'),
(2,'感冒','肺系病','上呼吸道感染。','鼻塞流涕、喷嚏、咳嗽、头痛、怕冷发热。','血常规。','以鼻塞、流涕、怕冷发热为主症，冬春多见。',
 '风寒感冒','怕冷重，发热轻，无汗，流清涕。','辛温解表。','荆防败毒散加减。','感冒清热颗粒。',
 '风热感冒','发热重，微怕风，咽痛，流黄涕。','辛凉解表。','银翘散加减。','银翘解毒丸。',
 '暑湿感冒','夏季发病，身热汗少，头昏重，胸闷。','清暑祛湿解表。','新加香薷饮加减。','藿香正气水。'),
(3,'失眠','心系病','失眠症、神经衰弱。','入睡困难，或睡而易醒，醒后难以再睡。','多导睡眠监测。','以经常不能获得正常睡眠为主症，持续一个月以上。',
 '心脾两虚','多梦易醒，心悸健忘，神疲食少。','补益心脾，养血安神。','归脾汤加减。','归脾丸。',
 '肝火扰心','失眠多梦，急躁易怒，口苦目赤。','疏肝泻火，镇心安神。','龙胆泻肝汤加减。','龙胆泻肝丸。',
 '心肾不交','心烦失眠，腰膝酸软，手足心热。','滋阴降火，交通心肾。','六味地黄丸合交泰丸加减。','天王补心丹。');

CREATE TABLE jingluoxuewei (id integer primary key, name text, fenlei text, location text, analysis text, cure text, accessories text, usage text, comment text);
INSERT INTO jingluoxuewei VALUES
(1,'足三里','足阳明胃经','小腿外侧，犊鼻下3寸，胫骨前缘外一横指。','胃经合穴，为强壮保健要穴。','胃痛、呕吐、腹胀、泄泻、便秘、虚劳乏力。','常配中脘、内关。','直刺1～2寸；可灸。','常按揉或艾灸有保健作用。'),
(2,'合谷','手阳明大肠经','手背第一、二掌骨之间，约平第二掌骨中点处。','大肠经原穴。','头痛、牙痛、咽喉肿痛、感冒发热。','常配太冲。','直刺0.5～1寸。','孕妇慎用。'),
(3,'关元','任脉','下腹部前正中线上，脐下3寸。','小肠募穴，为培元固本要穴。','虚劳乏力、遗尿、月经不调、腹泻。','常配气海、足三里。','直刺1～1.5寸；多用灸法。','针刺前宜排尿，孕妇慎用。'),
(4,'三阴交','足太阴脾经','小腿内侧，内踝尖上3寸，胫骨内侧缘后方。','足三阴经交会穴。','月经不调、失眠、腹胀、下肢痿痹。','常配足三里、血海。','直刺1～1.5寸。','孕妇禁针。'),
(5,'内关','手厥阴心包经','前臂掌侧，腕横纹上2寸，两筋之间。','心包经络穴。','心痛、心悸、胃痛、呕吐、失眠。','常配公孙。','直刺0.5～1寸。','晕车时按压可缓解恶心。');

CREATE TABLE guasha (id integer primary key, name text, fenlei text, guashazhiliao text);
INSERT INTO guasha VALUES
(1,'感冒','内科','先刮颈后大椎穴及两侧肩胛区，由上向下刮至出痧；再刮前臂曲池至合谷一线。刮后饮温水一杯，注意保暖。'),
(2,'颈椎病','骨伤科','从风池穴沿颈部两侧向下刮至肩井，再刮肩胛内侧缘；手法由轻到重，每周1～2次。'),
(3,'失眠','内科','先刮头部百会穴周围，再刮背部心俞、脾俞，最后刮小腿三阴交；手法宜轻柔，睡前施术。'),
(4,'痛经','妇科','刮腰骶部肾俞至次髎，再刮下腹部气海至关元，配刮三阴交；经前一周开始，每周2次。');

CREATE TABLE meirong (id integer primary key, name text, fenlei text, jianjie text, zhuyaozhengzhuang text, zhifa text, zhongyaotiaoli text,
 yaozhoutiaoli text, yaochatiaoli text, shuiguohuahuicha text, jiayongmianmo text, ziwoliliao text);
INSERT INTO meirong VALUES
(1,'粉刺','美容','多见于青春期，与肺胃积热、饮食不节有关。','面部丘疹、粉刺，或有脓疱，皮肤油腻。','清肺胃热，凉血解毒。','枇杷清肺饮加减。','绿豆粥。','金银花菊花茶。','柠檬茶。','绿豆粉加蜂蜜调成糊，敷面15分钟。','少食辛辣油腻，保持大便通畅，按揉合谷、曲池。'),
(2,'黄褐斑','美容','面部出现对称性褐色斑片，多与肝郁、脾虚、肾虚有关。','两颊、额部黄褐色斑，日晒后加重。','疏肝健脾，活血消斑。','逍遥散加减。','红枣小米粥。','玫瑰花茶。','柠檬蜂蜜茶。','白茯苓粉加牛奶调匀，敷面15分钟。','注意防晒，保持心情舒畅，按揉三阴交、血海。'),
(3,'单纯性肥胖','减肥','体内脂肪堆积过多，多与饮食过量、运动不足、脾虚痰湿有关。','体重超标，腹部肥满，身重易倦。','健脾祛湿，化痰消脂。','参苓白术散加减。','荷叶粥。','荷叶山楂茶。','苹果、柚子适量。',NULL,'控制饮食，每日快走30分钟，按揉足三里、丰隆。');

CREATE TABLE shipinliaoxiao (id integer primary key, name text, fenlei text, xingweiguijin text, gongxiao text, yingyong text, shiyongzhuyi text, xiandaiyanjiu text);
INSERT INTO shipinliaoxiao VALUES
(1,'山药','蔬菜类','甘，平。归脾、肺、肾经。','补脾养胃，生津益肺，补肾涩精。','脾虚食少、久泻、肺虚咳喘。','湿盛中满者少食。','含淀粉、黏液蛋白等，有助消化。'),
(2,'红枣','果品类','甘，温。归脾、胃、心经。','补中益气，养血安神。','脾虚食少、血虚萎黄、心神不宁。','湿盛、痰多者少食。','含糖类、维生素C等。'),
(3,'绿豆','豆类','甘，寒。归心、胃经。','清热解毒，消暑利水。','暑热烦渴、疮毒痈肿。','脾胃虚寒者不宜多食。','含蛋白质、多种维生素。'),
(4,'生姜','蔬菜类','辛，微温。归肺、脾、胃经。','解表散寒，温中止呕。','风寒感冒、胃寒呕吐。','阴虚内热者忌服。','含姜辣素等，可促进血液循环。');

CREATE TABLE chayin (id integer primary key, name text, fenlei text, yuanliao text, yongfa text, gongneng text, yongtu text, laiyuan text);
INSERT INTO chayin VALUES
(1,'菊花枸杞茶','明目类','菊花5克，枸杞子10克。','沸水冲泡，代茶饮。','清肝明目，滋补肝肾。','眼睛干涩、视物模糊。','民间验方。'),
(2,'玫瑰花茶','疏肝类','玫瑰花6克。','沸水冲泡5分钟，代茶饮。','疏肝解郁，活血调经。','情绪抑郁、月经不调。','民间验方。'),
(3,'生姜红糖茶','温中类','生姜3片，红糖适量。','水煎5分钟，趁热饮用。','温中散寒。','受寒感冒初起、胃寒腹痛。','民间验方。'),
(4,'荷叶山楂茶','消脂类','荷叶5克，山楂10克。','沸水冲泡，代茶饮。','消食化积，祛湿降脂。','饮食积滞、形体肥胖。','民间验方。');

CREATE TABLE zhongchengyao (id integer primary key, name text, fenlei text, xingzhuang text, zhuyaochengfen text, gongnengzhuzhi text,
 yongfayongliang text, zhuyishixiang text, shengchanqiye text);
INSERT INTO zhongchengyao VALUES
(1,'感冒清热颗粒','解表剂','棕黄色颗粒，味甜、微苦。','荆芥穗、薄荷、防风、柴胡、紫苏叶、葛根、桔梗、苦杏仁、白芷、苦地丁、芦根。','疏风散寒，解表清热。用于风寒感冒，头痛发热，怕冷身痛，鼻流清涕。','开水冲服，一次1袋，一日2次。','风热感冒者不适用。','多家药厂生产。'),
(2,'板蓝根颗粒','清热剂','浅棕黄色颗粒，味甜、微苦。','板蓝根。','清热解毒，凉血利咽。用于肺胃热盛所致的咽喉肿痛、口咽干燥。','开水冲服，一次5～10克，一日3～4次。','风寒感冒者不适用。','多家药厂生产。'),
(3,'补中益气丸','补益剂','棕褐色小蜜丸，味微甜、微苦。','炙黄芪、党参、炙甘草、炒白术、当归、升麻、柴胡、陈皮。','补中益气，升阳举陷。用于脾胃虚弱所致的体倦乏力、食少腹胀、久泻。','口服，一次6克，一日2～3次。','感冒发热者不宜服用。','多家药厂生产。'),
(4,'六味地黄丸','补益剂','棕黑色小蜜丸，味甜而酸。','熟地黄、山茱萸、山药、泽泻、牡丹皮、茯苓。','滋阴补肾。用于肾阴亏损，头晕耳鸣，腰膝酸软，盗汗。','口服，一次6克，一日2次。','忌辛辣食物；感冒发热者不宜服用。','多家药厂生产。');

CREATE TABLE fangji (id integer primary key, name text, fenlei text, laiyuan text, zucheng text, yongfa text, gongyong text, zhuzhi text,
 xiandaiyunyong text, shiyongzhuyi text);
INSERT INTO fangji VALUES
(1,'四君子汤','补益剂','《太平惠民和剂局方》','人参、白术、茯苓各9克，炙甘草6克。','水煎服。','益气健脾。','脾胃气虚证：面色萎白，语声低微，食少便溏。','常用于慢性胃炎、消化不良属脾胃气虚者。','阴虚火旺者慎用。'),
(2,'六味地黄丸','补益剂','《小儿药证直诀》','熟地黄、山茱萸、山药、泽泻、牡丹皮、茯苓。','制成蜜丸，每次9克，每日2次。','滋补肝肾。','肝肾阴虚证：腰膝酸软，头晕耳鸣，盗汗。','常用于慢性肾炎、糖尿病等属肝肾阴虚者。','脾虚泄泻者慎用。'),
(3,'银翘散','解表剂','《温病条辨》','连翘、金银花、桔梗、薄荷、竹叶、甘草、荆芥穗、淡豆豉、牛蒡子。','共为散，鲜芦根汤煎服。','辛凉透表，清热解毒。','温病初起，发热头痛，口渴咽痛。','常用于感冒、急性扁桃体炎属风热者。','风寒感冒不宜用，不宜久煎。'),
(4,'小柴胡汤','和解剂','《伤寒论》','柴胡、黄芩、人参、半夏、炙甘草、生姜、大枣。','水煎服。','和解少阳。','寒热往来，胸胁苦满，不欲饮食，心烦喜呕，口苦咽干。','常用于感冒、慢性肝炎、胆囊炎属少阳证者。','阴虚血少者慎用。');

CREATE TABLE zhongyao (id integer primary key, name text, fenlei text, bieming text, xingweiguijing text, gongxiao text, linchuangzuoyong text,
 yongliangyuyongfa text, peiwuyingyong text, fulu text);
INSERT INTO zhongyao VALUES
(1,'黄芪','补虚药','黄耆、绵芪','甘，微温。归脾、肺经。','补气升阳，固表止汗，利水消肿。','用于气虚乏力、食少便溏、表虚自汗、气虚水肿。','9～30克，煎服。','配人参补气；配白术、防风固表止汗。','表实邪盛者不宜用。'),
(2,'当归','补虚药','秦归、干归','甘、辛，温。归肝、心、脾经。','补血活血，调经止痛，润肠通便。','用于血虚萎黄、月经不调、肠燥便秘。','6～12克，煎服。','配黄芪补气生血；配川芎活血调经。','湿盛中满、大便溏泄者慎用。'),
(3,'金银花','清热药','忍冬花、双花','甘，寒。归肺、心、胃经。','清热解毒，疏散风热。','用于痈肿疔疮、风热感冒、温病发热。','6～15克，煎服。','配连翘疏散风热。','脾胃虚寒者慎用。'),
(4,'甘草','补虚药','国老、甜草','甘，平。归心、肺、脾、胃经。','补脾益气，清热解毒，祛痰止咳，调和诸药。','用于脾胃虚弱、咳嗽痰多、咽喉肿痛。','2～10克，煎服。','常与各药同用以调和药性。','不宜与海藻、大戟、甘遂、芫花同用。'),
(5,'薄荷','解表药','南薄荷、野薄荷','辛，凉。归肺、肝经。','疏散风热，清利头目，利咽透疹。','用于风热感冒、头痛目赤、咽喉肿痛。','3～6克，煎服宜后下。','配桑叶、菊花疏风清热。','体虚多汗者不宜用。');

-- 养生讲座、养生旅游（getLastTableValue：按 title 读 content，页面只显示第一条）
CREATE TABLE yangshengjiangzuo (id integer primary key, title text, content text);
INSERT INTO yangshengjiangzuo VALUES
(1,'四季养生与体质调理','讲座介绍九种体质的特点，以及如何顺应四季、结合自身体质安排饮食、起居和运动。由中医师主讲，现场可咨询个人体质问题。'),
(2,'艾灸保健入门','讲解常用保健穴位和艾灸的方法、时长与注意事项。');
CREATE TABLE yangshenglvyou (id integer primary key, title text, content text);
INSERT INTO yangshenglvyou VALUES
(1,'山林温泉养生之旅','行程包括山林徒步、温泉浸浴、八段锦晨练和药膳餐饮，并由中医师辨识体质、讲解养生方法。'),
(2,'茶园休闲养生之旅','参观茶园，学习节气茶饮的冲泡方法，体验太极拳晨练。');

COMMIT;
VACUUM;
