#!/bin/sh
# Does for each served AAR what the Android build does: unpacks its classes.jar into the classes
# folder, and writes its R class from its R.txt, with ids in the app's range (0x7f...).
# Usage: unpack.sh <folder of .aar files> <classes folder> <folder for R sources>
set -e
aars=$1 classes=$2 sources=$3
lib=0
for aar in "$aars"/*.aar; do
	d=$(mktemp -d)
	(cd "$d" && jar xf "$aar" classes.jar R.txt AndroidManifest.xml)
	[ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
	if [ -s "$d/R.txt" ]; then
		lib=$((lib + 1))
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
		mkdir -p "$sources/$(echo "$pkg" | tr . /)"
		awk -v pkg="$pkg" -v lib="$lib" '
			BEGIN { print "package " pkg ";\npublic final class R {" }
			{
				if ($2 != type) { if (type != "") print "}"; type = $2; print "public static final class " type " {"; t++ }
				if ($1 == "int[]") { v = ""; for (i = 5; i < NF; i++) v = v $i; print "public static int[] " $3 " = { " v " };" }
				else if (type == "styleable") print "public static int " $3 " = " $4 ";"
				else printf "public static int %s = 0x%x;\n", $3, 2130706432 + lib * 65536 + t * 4096 + n[type]++
			}
			END { if (type != "") print "}"; print "}" }' "$d/R.txt" > "$sources/$(echo "$pkg" | tr . /)/R.java"
	fi
	rm -rf "$d"
done
