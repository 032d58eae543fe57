-- A stand-in for the company's XMPP server: Debian's prosody with this config (stubs/start.sh
-- starts it daemonized). Chat host xmpp.example, group chat (MUC) on conference.xmpp.example,
-- plain c2s on 5222. Pid and log go to stubs/run/, the data to a temp folder.
-- Accounts: prosodyctl --config stubs/prosody.cfg.lua register USER xmpp.example PASS

local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."
if here:sub(1, 1) ~= "/" then here = os.getenv("PWD") .. "/" .. here end

run_as_root = true
data_path = "/tmp/symphony-prosody"
certificates = "/tmp/symphony-prosody" -- none there: c2s is plain
pidfile = here .. "/run/prosody.pid"
log = { info = here .. "/run/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
allow_registration = false

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "pep"; "vcard_legacy";
	"carbons"; "ping"; "time"; "version"; "posix"; "admin_shell";
	"muc_created_last"; -- stubs/mod_muc_created_last.lua, for the app's Smack 4.0.7
	"groups"; -- the company's shared rosters: the backend adds each XMPP account it makes
}
groups_file = here .. "/run/groups.txt"
plugin_paths = { here }
modules_disabled = { "s2s" }

VirtualHost "xmpp.example"

Component "conference.xmpp.example" "muc"
