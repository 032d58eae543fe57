INSERT INTO url (broads, _id, url_base, trans, model, country) VALUES ('50', 1, 'https://portal.example/symphonymobile/android/sign_in.php', 'trans=1', 'android', '52');
INSERT INTO settings (forcesendrecv, g729codecvad, packetdata, wifi, transport, reg_timeout, _ids) VALUES ('0', '0', '1', '1', 'udp', '900', 1);
