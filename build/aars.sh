#!/usr/bin/env bash
# Run by Maven: fetches the AndroidX AARs alone (Maven can't resolve their POMs), unpacks their
# classes and makes their R classes from R.txt, one id per (type, name).
set -e
mkdir -p target && cd target
C=1.7.6 L=2.8.7
classes=(androidx.compose.runtime:runtime{,-saveable}-android:$C androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:$C
  androidx.compose.foundation:foundation{,-layout}-android:$C androidx.compose.animation:animation{,-core}-android:$C
  androidx.activity:activity{,-compose}:1.9.3 androidx.lifecycle:lifecycle-{runtime{,-compose}-android,viewmodel-android}:$L
  androidx.lifecycle:lifecycle-viewmodel-savedstate:$L androidx.core:core:1.13.1 androidx.savedstate:savedstate:1.2.1
  androidx.arch.core:core-runtime:2.2.0 androidx.emoji2:emoji2:1.3.0 androidx.customview:customview-poolingcontainer:1.0.0
  androidx.tracing:tracing:1.1.0)
test_classes=(androidx.compose.ui:ui-test{,-junit4}-android:$C androidx.test:monitor:1.8.0
  androidx.test.espresso:espresso-{core,idling-resource}:3.7.0)
if [ ! -d aar ]; then
  items=$(printf 'classes:%s\n' "${classes[@]}"; printf 'test-classes:%s\n' "${test_classes[@]}")
  items=$(sed -E 's|(.*):(.*):(.*):(.*)|<artifactItem><groupId>\2</groupId><artifactId>\3</artifactId><version>\4</version><type>aar</type><outputDirectory>aar/\1</outputDirectory></artifactItem>|' <<< "$items")
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>aar</groupId><artifactId>aar</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>" > aar.xml
  mvn -q -f aar.xml dependency:copy
fi
rm -rf x r && mkdir x && args=()
for aar in aar/*/*.aar; do
  x=x/$(basename "$aar" .aar) && dir=${aar#aar/}
  unzip -qo "$aar" classes.jar R.txt AndroidManifest.xml -d "$x" 2>/dev/null || true
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "${dir%%/*}"
  if [ -s "$x/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)
    mkdir -p "r/$pkg" && sort -s -k2,2 "$x/R.txt" > "$x/R.sorted" && args+=("pkg=$pkg" "$x/R.sorted")
  fi
done
awk '
  FNR == 1 { if (out) print "}}" > out; out = "r/" pkg "/R.java"; print "package " pkg "; public final class R {" > out; t = "" }
  $2 != t { if (t) print "}" > out; t = $2; print "public static final class " t " {" > out }
  $1 == "int" && t != "styleable" && !(($2, $3) in id) { id[$2, $3] = sprintf("0x7f%06x", ++n) }
  { print "public static " $1 " " $3 " = " ($1 == "int[]" ? substr($0, index($0, "{")) : t == "styleable" ? $4 : id[$2, $3]) ";" > out }
  END { if (out) print "}}" > out }' "${args[@]}"
javac -nowarn -d classes $(find r -name R.java)
