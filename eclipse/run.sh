#!/bin/sh
# Builds the plug-in, assembles the Eclipse IDE (platform + JDT + JGit: the provided dependencies
# of ../pom.xml, from Maven Central) in eclipse/plugins with the plug-in installed, and starts it.
# WS = workspace folder (default eclipse/ws); other arguments go to Eclipse. Needs a display.
set -e
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-2[5-9]-jdk-* | head -1)}
mvn -q -B package -DskipTests
cd eclipse
mvn -q -B -f ../pom.xml dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory="$PWD/plugins"
cp ../target/edu.stanford.cs106-*.jar plugins/

# Jars without an OSGi manifest get a minimal one that exports all their packages; jars with no
# classes are dropped. e4's CSS bundle requires batik under org.apache.batik.* names.
for j in plugins/*.jar; do
  unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' && continue
  base=$(basename "$j" .jar); name=${base%-*}; ver=${base##*-}
  pkgs=$(unzip -Z1 "$j" | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . | sed "s/\$/;version=\"$ver\"/" | paste -sd, -)
  [ -z "$pkgs" ] && { rm "$j"; continue; }
  case $name in batik-*) bsn=org.apache.batik.${name#batik-};; *) bsn=$name;; esac
  tmp=$(mktemp -d); mkdir "$tmp/META-INF"
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"; echo "Bundle-SymbolicName: $bsn"
    echo "Bundle-Version: $ver"; echo "Export-Package: $pkgs" | fold -w 70 | sed '2,$s/^/ /'
    echo "DynamicImport-Package: *"; } > "$tmp/META-INF/MANIFEST.MF"
  (cd "$tmp" && zip -q "$OLDPWD/$j" META-INF/MANIFEST.MF); rm -r "$tmp"
done

# Every jar is installed; a few start early, as in an Eclipse SDK. A fresh configuration each
# time drops the framework's cached bundle state.
rm -rf configuration; mkdir configuration
list=$(for j in plugins/*.jar; do
  case ${j#plugins/} in
    org.eclipse.osgi-*) continue;;
    org.apache.felix.scr-*|org.apache.aries.spifly.dynamic.bundle-*|slf4j-simple-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start;;
    org.eclipse.core.runtime-*) s=@start;;
    *) s=;;
  esac
  printf 'reference:file:%s%s,' "$PWD/$j" "$s"; done)
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "${list%,}" > configuration/config.ini

# The launcher ends the JVM when the workbench closes; exit codes 23 and 24 ask for a restart.
while "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED --sun-misc-unsafe-memory-access=allow -Xmx2g \
  -Dosgi.framework="file:$(ls "$PWD"/plugins/org.eclipse.osgi-*.jar)" -jar plugins/org.eclipse.equinox.launcher-*.jar \
  -configuration "file:$PWD/configuration/" -data "${WS:-$PWD/ws}" -consoleLog -nosplash \
  -perspective org.eclipse.jdt.ui.JavaPerspective "$@"; [ $? = 23 -o $? = 24 ]; do :; done
