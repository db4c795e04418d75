#!/usr/bin/env bash
# Installs and starts PostgreSQL 15 where needed, then creates the role dbuser and its database dbbase. Run as root.
set -e
if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
	apt-get update -q && apt-get install -y -q postgresql-15
fi
pg_ctlcluster 15 main start || pg_ctlcluster 15 main status
cd /tmp
sql() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='dbuser'")" = 1 ] || sql "CREATE ROLE dbuser LOGIN PASSWORD 'dbpassword'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='dbbase'")" = 1 ] || sql "CREATE DATABASE dbbase OWNER dbuser"
