-- Part of the stand-in XMPP server (stubs/prosody.cfg.lua loads it): the app's Smack 4.0.7 keeps
-- only the last <status/> of a MUC presence, and prosody puts 201 (room created) before 110
-- (self-presence), so MultiUserChat.create() fails. This moves 201 to the end.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created = false;
	for status in x:childtags("status") do
		if status.attr.code == "201" then created = true; end
	end
	if not created then return; end
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then return nil; end
		return tag;
	end);
	x:tag("status", { code = "201" }):up();
end, 10);
