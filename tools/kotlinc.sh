#!/usr/bin/env bash
# Compile step of the Maven build (exec-maven-plugin): kotlinc (kotlin-compiler-embeddable), then javac.
# Usage: kotlinc.sh OUT CLASSPATH SRCDIR... -- KOTLINC-ARGS...
# Env:   KOTLINC_LIB (folder of the compiler jars), JAVA (java binary), KOTLINC_JVM_OPTS,
#        EXCLUDES (optional file: source paths relative to BASEDIR, the project root, that the build leaves out)
# Kotlin and Java are compiled into a fresh OUT.kotlin/ and copied into OUT; the files it copied last time
# are deleted from OUT first, so stale classes (still on CLASSPATH via OUT) never shadow sources:
# kotlinc would otherwise pick e.g. an old Greeting() from the class path over the new Greeting(vm = ...).
set -euo pipefail
OUT=$1
CP=$2
shift 2
SRCS=()
while [ $# -gt 0 ] && [ "$1" != -- ]; do
  [ -d "$1" ] && SRCS+=("$1")
  shift
done
[ "${1:-}" = -- ] && shift
: "${KOTLINC_LIB:?}"
JAVA=${JAVA:-java}
JAVAC=$(dirname "$JAVA")/javac
KOUT=$OUT.kotlin
LIST=$OUT.kotlin-files
mkdir -p "$OUT"
if [ -f "$LIST" ]; then
  (cd "$OUT" && xargs -d '\n' rm -f < "$LIST")
  rm -f "$LIST"
fi
rm -rf "$KOUT"
mkdir -p "$KOUT"
FILES=$OUT.sources
[ ${#SRCS[@]} -eq 0 ] && { echo "kotlinc: no sources"; exit 0; }
find "${SRCS[@]}" -name '*.kt' -o -name '*.java' | sort > "$FILES.all"
if [ -n "${EXCLUDES:-}" ] && [ -f "$EXCLUDES" ]; then
  { grep -v "^\s*\(#\|$\)" "$EXCLUDES" || true; } | sed "s#^#$BASEDIR/#" | sort > "$FILES.out"
  comm -23 "$FILES.all" "$FILES.out" > "$FILES"
else
  cp "$FILES.all" "$FILES"
fi
if [ ! -s "$FILES" ]; then
  echo "kotlinc: no sources"
  exit 0
fi
echo "kotlinc: $(grep -c '\.kt$' "$FILES" || true) Kotlin + $(grep -c '\.java$' "$FILES" || true) Java files -> $OUT"
if grep -q '\.kt$' "$FILES"; then
  # shellcheck disable=SC2086
  "$JAVA" ${KOTLINC_JVM_OPTS:--Xss8m -Xmx4g} -cp "$KOTLINC_LIB/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -classpath "$CP" -d "$KOUT" "$@" @"$FILES"
fi
if grep -q '\.java$' "$FILES"; then
  grep '\.java$' "$FILES" > "$FILES.java"
  "$JAVAC" -nowarn -encoding UTF-8 --release 17 -proc:none -cp "$KOUT:$CP" -d "$KOUT" @"$FILES.java"
fi
(cd "$KOUT" && find . -type f) > "$LIST"
cp -a "$KOUT/." "$OUT/"
