#!/usr/bin/env bash
# Writes a public.xml that pins aapt to the ids of the hand-kept R.java: one <public> a constant,
# and an <item type="id"> for each id so that aapt defines it.
# Usage: public-xml.sh R.java OUT.xml
set -euo pipefail
awk '
  /public static final class styleable/ { type = ""; next }
  /public static final class [a-z]+ \{/ { type = $5; next }
  type != "" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id
    if (type == "id") ids = ids sprintf("  <item type=\"id\" name=\"%s\"/>\n", name)
  }
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  END { printf "%s</resources>\n", ids }
' "$1" > "$2"
