-- Stands in for the app's chat server: Debian's prosody, one virtual host on this machine.
-- xmpp.sh starts it with SELMEVEX_XMPP_DIR (data, pid, log, certificate) and SELMEVEX_XMPP_HOST set.
local dir = ENV_SELMEVEX_XMPP_DIR or "/tmp/selmevex-xmpp"
local host = ENV_SELMEVEX_XMPP_HOST or "localhost"

run_as_root = true
data_path = dir
pidfile = dir.."/prosody.pid"
certificates = dir
log = { info = dir.."/prosody.log", error = dir.."/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"
allow_registration = false

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline", "smacks", "carbons", "posix" }
modules_disabled = { "s2s" }

VirtualHost (host)
    ssl = { certificate = dir.."/"..host..".crt", key = dir.."/"..host..".key" }
