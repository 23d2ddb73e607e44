#!/usr/bin/env bash
# Installs and starts the database servers the tests use (Debian, as root):
# PostgreSQL 15 with PostGIS, and MariaDB; creates the roles and databases of the tests.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! dpkg -s postgresql-15-postgis-3 mariadb-server >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq postgresql postgresql-15-postgis-3 mariadb-server >/dev/null
fi

pg_ctlcluster 15 main start 2>/dev/null || true
until pg_isready -q -h localhost; do sleep 1; done
su postgres -c "psql -qtc \"select 1 from pg_roles where rolname='pguser'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"create role pguser login password 'pgpass'\""
su postgres -c "psql -qtc \"select 1 from pg_database where datname='pgdb'\"" | grep -q 1 \
  || su postgres -c "psql -qc 'create database pgdb owner pguser'"
su postgres -c "psql -q -d pgdb -c 'create extension if not exists postgis'"

if ! mysqladmin ping --silent 2>/dev/null; then
  (service mariadb start || service mysql start) >/dev/null
fi
until mysqladmin ping --silent 2>/dev/null; do sleep 1; done
mysql -uroot -e "create database if not exists mydb; create user if not exists 'myuser'@'localhost' identified by 'mypass'; grant all on mydb.* to 'myuser'@'localhost'; flush privileges;"
