#!/usr/bin/env bash
# Installs and starts the database servers the tests use (Debian, as root):
# PostgreSQL 15 with PostGIS, and MariaDB; creates the roles and databases of the tests.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! dpkg -s postgresql-15-postgis-3 mariadb-server >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq postgresql postgresql-15-postgis-3 mariadb-server >/dev/null
fi

# wait_for SECONDS COMMAND...: runs COMMAND each second until it succeeds; fails after SECONDS
wait_for() { local n=$1; shift; for _ in $(seq "$n"); do "$@" && return 0; sleep 1; done; return 1; }

if ! pg_lsclusters -h 15 main | grep -q online; then
  # a socket lock left behind by a server that is gone (a restored machine) stops the start
  # as soon as its PID is taken by another process
  rm -f /var/run/postgresql/.s.PGSQL.5432.lock
  pg_ctlcluster 15 main start
fi
wait_for 60 pg_isready -q -h localhost \
  || { tail -n 20 /var/log/postgresql/postgresql-15-main.log; echo "PostgreSQL does not answer"; exit 1; }
su postgres -c "psql -qtc \"select 1 from pg_roles where rolname='pguser'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"create role pguser login password 'pgpass'\""
su postgres -c "psql -qtc \"select 1 from pg_database where datname='pgdb'\"" | grep -q 1 \
  || su postgres -c "psql -qc 'create database pgdb owner pguser'"
su postgres -c "psql -q -d pgdb -c 'create extension if not exists postgis'"

if ! mysqladmin ping --silent 2>/dev/null; then
  (service mariadb start || service mysql start) >/dev/null
fi
wait_for 60 mysqladmin ping --silent 2>/dev/null || { echo "MariaDB does not answer"; exit 1; }
mysql -uroot -e "create database if not exists mydb; create user if not exists 'myuser'@'localhost' identified by 'mypass'; grant all on mydb.* to 'myuser'@'localhost'; flush privileges;"
