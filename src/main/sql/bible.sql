-- Sample data for the Bible reader (com.sysavan): builds assets/bible.db.
-- Build: sqlite3 out/bible.db < src/main/sql/bible.sql
-- Books: the 66 books of the Protestant canon (book_number = _id * 10).
-- Verses: King James Version (public domain), Genesis 1-2, 3 John 1, Jude 1.

BEGIN TRANSACTION;

CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, book_number INTEGER NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, numero INTEGER NOT NULL, capitulo INTEGER NOT NULL, libro INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0);
CREATE TABLE notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, text TEXT NOT NULL, date TEXT NOT NULL);
CREATE TABLE comentarios (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter_number_from INTEGER NOT NULL, verse_number_from INTEGER NOT NULL, text TEXT NOT NULL);
CREATE TABLE cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);
CREATE TABLE bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);

INSERT INTO libros (_id, nombre, book_number) VALUES
(1, 'Genesis', 10),
(2, 'Exodus', 20),
(3, 'Leviticus', 30),
(4, 'Numbers', 40),
(5, 'Deuteronomy', 50),
(6, 'Joshua', 60),
(7, 'Judges', 70),
(8, 'Ruth', 80),
(9, '1 Samuel', 90),
(10, '2 Samuel', 100),
(11, '1 Kings', 110),
(12, '2 Kings', 120),
(13, '1 Chronicles', 130),
(14, '2 Chronicles', 140),
(15, 'Ezra', 150),
(16, 'Nehemiah', 160),
(17, 'Esther', 170),
(18, 'Job', 180),
(19, 'Psalms', 190),
(20, 'Proverbs', 200),
(21, 'Ecclesiastes', 210),
(22, 'Song of Solomon', 220),
(23, 'Isaiah', 230),
(24, 'Jeremiah', 240),
(25, 'Lamentations', 250),
(26, 'Ezekiel', 260),
(27, 'Daniel', 270),
(28, 'Hosea', 280),
(29, 'Joel', 290),
(30, 'Amos', 300),
(31, 'Obadiah', 310),
(32, 'Jonah', 320),
(33, 'Micah', 330),
(34, 'Nahum', 340),
(35, 'Habakkuk', 350),
(36, 'Zephaniah', 360),
(37, 'Haggai', 370),
(38, 'Zechariah', 380),
(39, 'Malachi', 390),
(40, 'Matthew', 400),
(41, 'Mark', 410),
(42, 'Luke', 420),
(43, 'John', 430),
(44, 'Acts', 440),
(45, 'Romans', 450),
(46, '1 Corinthians', 460),
(47, '2 Corinthians', 470),
(48, 'Galatians', 480),
(49, 'Ephesians', 490),
(50, 'Philippians', 500),
(51, 'Colossians', 510),
(52, '1 Thessalonians', 520),
(53, '2 Thessalonians', 530),
(54, '1 Timothy', 540),
(55, '2 Timothy', 550),
(56, 'Titus', 560),
(57, 'Philemon', 570),
(58, 'Hebrews', 580),
(59, 'James', 590),
(60, '1 Peter', 600),
(61, '2 Peter', 610),
(62, '1 John', 620),
(63, '2 John', 630),
(64, '3 John', 640),
(65, 'Jude', 650),
(66, 'Revelation', 660);

-- Genesis 1
INSERT INTO versiculos (_id, numero, capitulo, libro, texto, bis, mark) VALUES
(1, 1, 1, 1, 'In the beginning God created the heaven and the earth.', 0, 0),
(2, 2, 1, 1, 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.', 0, 0),
(3, 3, 1, 1, 'And God said, Let there be light: and there was light.', 0, 0),
(4, 4, 1, 1, 'And God saw the light, that it was good: and God divided the light from the darkness.', 0, 0),
(5, 5, 1, 1, 'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.', 0, 0),
(6, 6, 1, 1, 'And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.', 0, 0),
(7, 7, 1, 1, 'And God made the firmament, and divided the waters which were under the firmament from the waters which were above the firmament: and it was so.', 0, 0),
(8, 8, 1, 1, 'And God called the firmament Heaven. And the evening and the morning were the second day.', 0, 0),
(9, 9, 1, 1, 'And God said, Let the waters under the heaven be gathered together unto one place, and let the dry land appear: and it was so.', 0, 0),
(10, 10, 1, 1, 'And God called the dry land Earth; and the gathering together of the waters called he Seas: and God saw that it was good.', 0, 0),
(11, 11, 1, 1, 'And God said, Let the earth bring forth grass, the herb yielding seed, and the fruit tree yielding fruit after his kind, whose seed is in itself, upon the earth: and it was so.', 0, 0),
(12, 12, 1, 1, 'And the earth brought forth grass, and herb yielding seed after his kind, and the tree yielding fruit, whose seed was in itself, after his kind: and God saw that it was good.', 0, 0),
(13, 13, 1, 1, 'And the evening and the morning were the third day.', 0, 0),
(14, 14, 1, 1, 'And God said, Let there be lights in the firmament of the heaven to divide the day from the night; and let them be for signs, and for seasons, and for days, and years:', 0, 0),
(15, 15, 1, 1, 'And let them be for lights in the firmament of the heaven to give light upon the earth: and it was so.', 0, 0),
(16, 16, 1, 1, 'And God made two great lights; the greater light to rule the day, and the lesser light to rule the night: he made the stars also.', 0, 0),
(17, 17, 1, 1, 'And God set them in the firmament of the heaven to give light upon the earth,', 0, 0),
(18, 18, 1, 1, 'And to rule over the day and over the night, and to divide the light from the darkness: and God saw that it was good.', 0, 0),
(19, 19, 1, 1, 'And the evening and the morning were the fourth day.', 0, 0),
(20, 20, 1, 1, 'And God said, Let the waters bring forth abundantly the moving creature that hath life, and fowl that may fly above the earth in the open firmament of heaven.', 0, 0),
(21, 21, 1, 1, 'And God created great whales, and every living creature that moveth, which the waters brought forth abundantly, after their kind, and every winged fowl after his kind: and God saw that it was good.', 0, 0),
(22, 22, 1, 1, 'And God blessed them, saying, Be fruitful, and multiply, and fill the waters in the seas, and let fowl multiply in the earth.', 0, 0),
(23, 23, 1, 1, 'And the evening and the morning were the fifth day.', 0, 0),
(24, 24, 1, 1, 'And God said, Let the earth bring forth the living creature after his kind, cattle, and creeping thing, and beast of the earth after his kind: and it was so.', 0, 0),
(25, 25, 1, 1, 'And God made the beast of the earth after his kind, and cattle after their kind, and every thing that creepeth upon the earth after his kind: and God saw that it was good.', 0, 0),
(26, 26, 1, 1, 'And God said, Let us make man in our image, after our likeness: and let them have dominion over the fish of the sea, and over the fowl of the air, and over the cattle, and over all the earth, and over every creeping thing that creepeth upon the earth.', 0, 0),
(27, 27, 1, 1, 'So God created man in his own image, in the image of God created he him; male and female created he them.', 0, 0),
(28, 28, 1, 1, 'And God blessed them, and God said unto them, Be fruitful, and multiply, and replenish the earth, and subdue it: and have dominion over the fish of the sea, and over the fowl of the air, and over every living thing that moveth upon the earth.', 0, 0),
(29, 29, 1, 1, 'And God said, Behold, I have given you every herb bearing seed, which is upon the face of all the earth, and every tree, in the which is the fruit of a tree yielding seed; to you it shall be for meat.', 0, 0),
(30, 30, 1, 1, 'And to every beast of the earth, and to every fowl of the air, and to every thing that creepeth upon the earth, wherein there is life, I have given every green herb for meat: and it was so.', 0, 0),
(31, 31, 1, 1, 'And God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.', 0, 0);

-- Genesis 2
INSERT INTO versiculos (_id, numero, capitulo, libro, texto, bis, mark) VALUES
(32, 1, 2, 1, 'Thus the heavens and the earth were finished, and all the host of them.', 0, 0),
(33, 2, 2, 1, 'And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.', 0, 0),
(34, 3, 2, 1, 'And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.', 0, 0),
(35, 4, 2, 1, 'These are the generations of the heavens and of the earth when they were created, in the day that the LORD God made the earth and the heavens,', 0, 0),
(36, 5, 2, 1, 'And every plant of the field before it was in the earth, and every herb of the field before it grew: for the LORD God had not caused it to rain upon the earth, and there was not a man to till the ground.', 0, 0),
(37, 6, 2, 1, 'But there went up a mist from the earth, and watered the whole face of the ground.', 0, 0),
(38, 7, 2, 1, 'And the LORD God formed man of the dust of the ground, and breathed into his nostrils the breath of life; and man became a living soul.', 0, 0),
(39, 8, 2, 1, 'And the LORD God planted a garden eastward in Eden; and there he put the man whom he had formed.', 0, 0),
(40, 9, 2, 1, 'And out of the ground made the LORD God to grow every tree that is pleasant to the sight, and good for food; the tree of life also in the midst of the garden, and the tree of knowledge of good and evil.', 0, 0),
(41, 10, 2, 1, 'And a river went out of Eden to water the garden; and from thence it was parted, and became into four heads.', 0, 0),
(42, 11, 2, 1, 'The name of the first is Pison: that is it which compasseth the whole land of Havilah, where there is gold;', 0, 0),
(43, 12, 2, 1, 'And the gold of that land is good: there is bdellium and the onyx stone.', 0, 0),
(44, 13, 2, 1, 'And the name of the second river is Gihon: the same is it that compasseth the whole land of Ethiopia.', 0, 0),
(45, 14, 2, 1, 'And the name of the third river is Hiddekel: that is it which goeth toward the east of Assyria. And the fourth river is Euphrates.', 0, 0),
(46, 15, 2, 1, 'And the LORD God took the man, and put him into the garden of Eden to dress it and to keep it.', 0, 0),
(47, 16, 2, 1, 'And the LORD God commanded the man, saying, Of every tree of the garden thou mayest freely eat:', 0, 0),
(48, 17, 2, 1, 'But of the tree of the knowledge of good and evil, thou shalt not eat of it: for in the day that thou eatest thereof thou shalt surely die.', 0, 0),
(49, 18, 2, 1, 'And the LORD God said, It is not good that the man should be alone; I will make him an help meet for him.', 0, 0),
(50, 19, 2, 1, 'And out of the ground the LORD God formed every beast of the field, and every fowl of the air; and brought them unto Adam to see what he would call them: and whatsoever Adam called every living creature, that was the name thereof.', 0, 0),
(51, 20, 2, 1, 'And Adam gave names to all cattle, and to the fowl of the air, and to every beast of the field; but for Adam there was not found an help meet for him.', 0, 0),
(52, 21, 2, 1, 'And the LORD God caused a deep sleep to fall upon Adam, and he slept: and he took one of his ribs, and closed up the flesh instead thereof;', 0, 0),
(53, 22, 2, 1, 'And the rib, which the LORD God had taken from man, made he a woman, and brought her unto the man.', 0, 0),
(54, 23, 2, 1, 'And Adam said, This is now bone of my bones, and flesh of my flesh: she shall be called Woman, because she was taken out of Man.', 0, 0),
(55, 24, 2, 1, 'Therefore shall a man leave his father and his mother, and shall cleave unto his wife: and they shall be one flesh.', 0, 0),
(56, 25, 2, 1, 'And they were both naked, the man and his wife, and were not ashamed.', 0, 0);

-- 3 John 1
INSERT INTO versiculos (_id, numero, capitulo, libro, texto, bis, mark) VALUES
(57, 1, 1, 64, 'The elder unto the wellbeloved Gaius, whom I love in the truth.', 0, 0),
(58, 2, 1, 64, 'Beloved, I wish above all things that thou mayest prosper and be in health, even as thy soul prospereth.', 0, 0),
(59, 3, 1, 64, 'For I rejoiced greatly, when the brethren came and testified of the truth that is in thee, even as thou walkest in the truth.', 0, 0),
(60, 4, 1, 64, 'I have no greater joy than to hear that my children walk in truth.', 0, 0),
(61, 5, 1, 64, 'Beloved, thou doest faithfully whatsoever thou doest to the brethren, and to strangers;', 0, 0),
(62, 6, 1, 64, 'Which have borne witness of thy charity before the church: whom if thou bring forward on their journey after a godly sort, thou shalt do well:', 0, 0),
(63, 7, 1, 64, 'Because that for his name''s sake they went forth, taking nothing of the Gentiles.', 0, 0),
(64, 8, 1, 64, 'We therefore ought to receive such, that we might be fellowhelpers to the truth.', 0, 0),
(65, 9, 1, 64, 'I wrote unto the church: but Diotrephes, who loveth to have the preeminence among them, receiveth us not.', 0, 0),
(66, 10, 1, 64, 'Wherefore, if I come, I will remember his deeds which he doeth, prating against us with malicious words: and not content therewith, neither doth he himself receive the brethren, and forbiddeth them that would, and casteth them out of the church.', 0, 0),
(67, 11, 1, 64, 'Beloved, follow not that which is evil, but that which is good. He that doeth good is of God: but he that doeth evil hath not seen God.', 0, 0),
(68, 12, 1, 64, 'Demetrius hath good report of all men, and of the truth itself: yea, and we also bear record; and ye know that our record is true.', 0, 0),
(69, 13, 1, 64, 'I had many things to write, but I will not with ink and pen write unto thee:', 0, 0),
(70, 14, 1, 64, 'But I trust I shall shortly see thee, and we shall speak face to face. Peace be to thee. Our friends salute thee. Greet the friends by name.', 0, 0);

-- Jude 1
INSERT INTO versiculos (_id, numero, capitulo, libro, texto, bis, mark) VALUES
(71, 1, 1, 65, 'Jude, the servant of Jesus Christ, and brother of James, to them that are sanctified by God the Father, and preserved in Jesus Christ, and called:', 0, 0),
(72, 2, 1, 65, 'Mercy unto you, and peace, and love, be multiplied.', 0, 0),
(73, 3, 1, 65, 'Beloved, when I gave all diligence to write unto you of the common salvation, it was needful for me to write unto you, and exhort you that ye should earnestly contend for the faith which was once delivered unto the saints.', 0, 0),
(74, 4, 1, 65, 'For there are certain men crept in unawares, who were before of old ordained to this condemnation, ungodly men, turning the grace of our God into lasciviousness, and denying the only Lord God, and our Lord Jesus Christ.', 0, 0),
(75, 5, 1, 65, 'I will therefore put you in remembrance, though ye once knew this, how that the Lord, having saved the people out of the land of Egypt, afterward destroyed them that believed not.', 0, 0),
(76, 6, 1, 65, 'And the angels which kept not their first estate, but left their own habitation, he hath reserved in everlasting chains under darkness unto the judgment of the great day.', 0, 0),
(77, 7, 1, 65, 'Even as Sodom and Gomorrha, and the cities about them in like manner, giving themselves over to fornication, and going after strange flesh, are set forth for an example, suffering the vengeance of eternal fire.', 0, 0),
(78, 8, 1, 65, 'Likewise also these filthy dreamers defile the flesh, despise dominion, and speak evil of dignities.', 0, 0),
(79, 9, 1, 65, 'Yet Michael the archangel, when contending with the devil he disputed about the body of Moses, durst not bring against him a railing accusation, but said, The Lord rebuke thee.', 0, 0),
(80, 10, 1, 65, 'But these speak evil of those things which they know not: but what they know naturally, as brute beasts, in those things they corrupt themselves.', 0, 0),
(81, 11, 1, 65, 'Woe unto them! for they have gone in the way of Cain, and ran greedily after the error of Balaam for reward, and perished in the gainsaying of Core.', 0, 0),
(82, 12, 1, 65, 'These are spots in your feasts of charity, when they feast with you, feeding themselves without fear: clouds they are without water, carried about of winds; trees whose fruit withereth, without fruit, twice dead, plucked up by the roots;', 0, 0),
(83, 13, 1, 65, 'Raging waves of the sea, foaming out their own shame; wandering stars, to whom is reserved the blackness of darkness for ever.', 0, 0),
(84, 14, 1, 65, 'And Enoch also, the seventh from Adam, prophesied of these, saying, Behold, the Lord cometh with ten thousands of his saints,', 0, 0),
(85, 15, 1, 65, 'To execute judgment upon all, and to convince all that are ungodly among them of all their ungodly deeds which they have ungodly committed, and of all their hard speeches which ungodly sinners have spoken against him.', 0, 0),
(86, 16, 1, 65, 'These are murmurers, complainers, walking after their own lusts; and their mouth speaketh great swelling words, having men''s persons in admiration because of advantage.', 0, 0),
(87, 17, 1, 65, 'But, beloved, remember ye the words which were spoken before of the apostles of our Lord Jesus Christ;', 0, 0),
(88, 18, 1, 65, 'How that they told you there should be mockers in the last time, who should walk after their own ungodly lusts.', 0, 0),
(89, 19, 1, 65, 'These be they who separate themselves, sensual, having not the Spirit.', 0, 0),
(90, 20, 1, 65, 'But ye, beloved, building up yourselves on your most holy faith, praying in the Holy Ghost,', 0, 0),
(91, 21, 1, 65, 'Keep yourselves in the love of God, looking for the mercy of our Lord Jesus Christ unto eternal life.', 0, 0),
(92, 22, 1, 65, 'And of some have compassion, making a difference:', 0, 0),
(93, 23, 1, 65, 'And others save with fear, pulling them out of the fire; hating even the garment spotted by the flesh.', 0, 0),
(94, 24, 1, 65, 'Now unto him that is able to keep you from falling, and to present you faultless before the presence of his glory with exceeding joy,', 0, 0),
(95, 25, 1, 65, 'To the only wise God our Saviour, be glory and majesty, dominion and power, both now and ever. Amen.', 0, 0);

INSERT INTO comentarios (book_number, chapter_number_from, verse_number_from, text) VALUES
(10, 1, 1, 'The opening words of Scripture: before anything else existed, God was there, and everything that is owes its existence to him.'),
(10, 2, 7, 'Man is formed from the dust of the ground, yet receives the breath of life from God himself; humble in origin, he lives by God''s gift.'),
(640, 1, 2, 'John prays for the whole of Gaius: his health and his affairs, in step with the health of his soul.'),
(650, 1, 24, 'Jude closes with praise to the One who keeps his people from falling. The God who first said "Let there be light" (<a href=''B:10 1:3''>Genesis 1:3</a>) is able to present them faultless with exceeding joy.');

INSERT INTO cabezales (book_number, chapter, verse, subheading) VALUES
(10, 1, 1, 'The Creation'),
(10, 2, 1, 'The Seventh Day'),
(10, 2, 8, 'The Garden of Eden'),
(640, 1, 1, 'Greeting to Gaius'),
(650, 1, 1, 'Greeting'),
(650, 1, 17, 'A Call to Persevere');

INSERT INTO bless (book, chapter, verse, sent) VALUES
(10, 1, 1, 0),
(10, 1, 27, 0),
(10, 2, 7, 0),
(640, 1, 2, 0),
(650, 1, 2, 0),
(650, 1, 24, 0);

COMMIT;
