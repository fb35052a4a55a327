#!/usr/bin/env bash
# Starts the Eclipse IDE with the Puppet editor plug-in: builds the plug-in, assembles an Eclipse
# IDE (Platform 4.31) from Maven Central on first use, installs the plug-in into it and launches
# it. Without a display it starts Xvfb on :99.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
ide="$root/target/ide"

mvn -q -B package -DskipTests

if [ ! -f "$ide/assembled" ]; then
  rm -rf "$ide"
  mkdir -p "$ide/plugins" "$ide/tools"
  mvn -q -B -Pide dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$ide/plugins"
  mvn -q -B dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.0.0 -DoutputDirectory="$ide/tools"
  # The jars that are no OSGi bundles, and commons-jxpath with its servlet imports, are wrapped
  # with optional imports.
  for jar in "$ide"/plugins/*.jar; do
    name=$(basename "$jar" .jar)
    artifact=${name%-*}
    version=${name##*-}
    case "$artifact" in
      batik-css) bsn=org.apache.batik.css ;;
      commons-jxpath) bsn=org.apache.commons.jxpath ;;
      xml-apis-ext) bsn=$artifact; version=1.3.0 ;;
      batik-*|xmlgraphics-commons|commons-logging) bsn=$artifact ;;
      *) continue ;;
    esac
    printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' "$version" > "$ide/tools/wrap.bnd"
    java -jar "$ide"/tools/biz.aQute.bnd-*.jar wrap -b "$bsn" -v "$version" -p "$ide/tools/wrap.bnd" -o "$jar.bar" "$jar"
    mv "$jar.bar" "$jar"
  done
  touch "$ide/assembled"
fi

mkdir -p "$ide/configuration"
bundles=""
for jar in "$ide"/plugins/*.jar "$root"/target/de.quaritor.puppeted-*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.eclipse.equinox.common-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    org.apache.felix.scr-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$ide/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI

if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
  sleep 1
fi
export GSETTINGS_BACKEND=${GSETTINGS_BACKEND:-memory}
exec java -Dosgi.framework="file:$(ls "$ide"/plugins/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$ide"/plugins/org.eclipse.equinox.launcher-*.jar)" \
  -install "$ide" -configuration "$ide/configuration" -data "$ide/workspace" -clean -consoleLog "$@"
