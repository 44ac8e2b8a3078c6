/*
 * Reads and rewrites the semicolon-separated record files kept under OrientationFusion.rootPath:
 * GPS tracks, jump lists and a JSON metadata file. readJumpFile turns each jump line into a
 * JsonObject. flagOutliers then compares heights and airtimes against the average of the third to
 * fifth largest values and marks unusually large ones. markJumpValid and markJumpSkipped rewrite
 * the status field of the unsaved_jumps file in place. The static fields hold results of the most
 * recent read and are shared by all callers.
 */
package app.jump;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import app.util.AppUtils;

public final class JumpFileIo {
    /**
     * Largest GPS speed seen by readGpsFile. It is never reset, so it spans all calls.
     */
    public static double maxSpeed;
    /**
     * Sum of the distance column from the latest readGpsFile call; reset at the start of each
     * call.
     */
    public static double totalDistance;
    public static boolean hasInvalidJumps;
    public static boolean hasErrorLine;

    /**
     * sorted must be in descending order. The divisor is fixed at 3, so fewer than five values
     * give a smaller average; readJumpFile only calls this with at least five parsed jumps.
     */
    public static void flagOutliers(JsonArr jumps, ArrayList<Double> sorted, int errorCode, String field, double absoluteFallback) {
        // average of the 3rd to 5th largest values
        double sum = 0.0;
        for (int i = 2; i < sorted.size() && i < 5; i++) {
            sum += sorted.get(i);
        }
        double avg = sum / 3.0;
        for (int j = 0; j < jumps.length(); j++) {
            JsonObject J = (JsonObject) jumps.get(j);
            double val = J.getDouble(field);
            int curVal = J.getInt("valid");
            // A value is flagged only when it exceeds both 1.3 times the average and the absolute
            // fallback. Example: sorted heights 15, 14, 12, 11, 10 give an average of 11 and a
            // threshold of 14.3, so only 15 is flagged; 15 is not below 12.1, so it gets valid 1.
            if (val > 1.3 * avg && val > absoluteFallback) {
                // A status of 2 or 3 set by markJumpValid or markJumpSkipped is kept, but the
                // error code is still recorded.
                if (curVal != 2 && curVal != 3) {
                    int valid = val < 1.1 * avg ? -1 : 1;
                    J.put("valid", valid);
                }
                J.put("errorcode", errorCode);
            }
        }
    }

    /**
     * Sets field 26 to "3" on the line for jumpNr and on every line containing "skip". The whole
     * file is buffered and then overwritten. The path is always under /prisavan, whatever
     * directStorage is set to. A matched line with fewer than 27 fields, or a first field that is
     * not an integer, throws before anything is written.
     */
    public static void markJumpSkipped(final int jumpNr) throws IOException{
        File unsavedFile = new File(OrientationFusion.rootPath + "/prisavan/unsaved_jumps");
        StringBuffer buf = new StringBuffer("");
        if (unsavedFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(unsavedFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";");
                // A line containing skip matches without its first field being parsed. jumpNr is
                // boxed to Integer, so equals compares values.
                if(!line.contains("skip") && !Integer.valueOf(parts[0]).equals(jumpNr)){
                    buf.append(line+"\n");
                }else{
                    parts[26] = "3";
                    buf.append(AppUtils.concat2(joinFields(parts),"\n"));
                }
            }
            reader.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(unsavedFile,false));
            writer.write(buf.toString());
            writer.close();
        }
    }


    public static JsonArr readGpsFile(String fName, boolean firstOnly) throws IOException{
        JsonArr res = new JsonArr();
        File gpsFile = new File(fName);
        totalDistance = 0;
        if(gpsFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(gpsFile));
            String line = null;
            int lineNr = 0;
            while ((line = reader.readLine()) != null) {
                lineNr++;
                String[] parts = line.split(";");
                // Lines with fewer than five fields are ignored silently. Accuracy, distance and
                // wind direction (fields 5 to 7) are optional and default to 0.0.
                if (parts.length >= 5) {
                    try {
                        JsonObject J = new JsonObject();
                        double gpsSpeed = Double.valueOf(parts[3]);
                        double distance = parts.length >= 7 ? Double.valueOf(parts[6]).doubleValue() : 0.0;
                        // The totals are updated before the number and coordinates are parsed. A
                        // line that fails later therefore still counts toward maxSpeed and
                        // totalDistance, although no record is added for it.
                        maxSpeed = Math.max(maxSpeed, gpsSpeed);
                        totalDistance += distance;
                        J.put("nr", Integer.valueOf(parts[0]));
                        J.put("longitude", Double.valueOf(parts[1]));
                        J.put("latitude", Double.valueOf(parts[2]));
                        J.put("speed", Double.valueOf(parts[3]));
                        J.put("epoch", Long.valueOf(parts[4]));
                        J.put("accuracy", parts.length >= 6 ? Double.valueOf(parts[5]).doubleValue() : 0.0);
                        J.put("distance", distance);
                        if(parts.length >= 8) {
                            J.put("winddir",Double.valueOf(parts[7]));
                        }else{
                            J.put("winddir",0.0);
                        }
                        res.put(J);
                        // firstOnly stops at the first line that parses; lines that fail before it
                        // are logged and skipped.
                        if(firstOnly) {
                            break;
                        }
                    } catch (Exception e) {
                        SessionUploader.logException("Parsing error in GpsFile on line: " + lineNr + " error: " + e.getMessage(),e);
                    }
                }
            }
            reader.close();
        }
        return res;
    }

    public static JsonArr readJumpFile(FileInputStream fIn, boolean firstOnly)throws IOException {
        JsonArr res = new JsonArr();
        // hasErrorLine is reset on every call, and hasInvalidJumps is recomputed at the end.
        hasErrorLine = false;
        final ArrayList<Double> heights = new ArrayList<Double>();
        final ArrayList<Double> airtime = new ArrayList<Double>();
        if(fIn != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fIn))) {
                String line = null;
                int lineNr = 0;
                while ((line = reader.readLine()) != null) {
                    lineNr++;
                    if(line.contains("skip")){
                        continue;
                    }
                    String[] parts = line.split(";");
                    // Only a line made entirely of semicolons splits into zero fields. An empty
                    // line yields one empty field and is dropped by the parse failure below.
                    if(parts.length == 0) {
                        continue;
                    }
                    // Checked after the skip test, so a line starting with error that also
                    // contains skip does not set the flag.
                    if(line.startsWith("error")){
                        hasErrorLine = true;
                        continue;
                    }
                    try {
                        JsonObject J = new JsonObject();
                        J.put("nr", Integer.valueOf(parts[0]));
                        J.put("height", Double.valueOf(parts[1]));
                        // Heights and airtimes are collected as soon as they parse, so a line that
                        // fails on a later field still affects the outlier ranking.
                        heights.add(Double.valueOf(parts[1]));
                        J.put("airtime", Double.valueOf(parts[2]));
                        airtime.add(Double.valueOf(parts[2]));
                        J.put("distance", Double.valueOf(parts[3]));
                        J.put("speed", Double.valueOf(parts[4]));
                        J.put("timeinterval", Long.valueOf(parts[5]));
                        J.put("epoch", Long.valueOf(parts[6]));
                        J.put("timestring", parts[7]);
                        // Short lines carry no status: they count as jumps that no check flagged.
                        J.put("valid", 0);
                        // Extended lines need at least 36 fields, because indexes 30 to 35 are
                        // read unconditionally; a line with 31 to 35 fields throws and is dropped.
                        // On these lines valid becomes the text of field 26, and speed is replaced
                        // by the text of field 32.
                        if (parts.length > 30) {
                            J.put("ogx", parts[8]);
                            J.put("ogy", parts[9]);
                            J.put("ogz", parts[10]);
                            J.put("gx", parts[11]);
                            J.put("gy", parts[12]);
                            J.put("gz", parts[13]);
                            J.put("corr", parts[14]);
                            J.put("initvelo", parts[15]);
                            J.put("pgx", parts[16]);
                            J.put("pgy", parts[17]);
                            J.put("pgz", parts[18]);
                            J.put("besth", parts[19]);
                            J.put("positionz", parts[20]);
                            J.put("haftervelo", parts[21]);
                            J.put("landinggforce", Double.valueOf(parts[22]));
                            J.put("popgforce", Double.valueOf(parts[23]));
                            J.put("chestmount", parts[24]);
                            J.put("chart", parts[25]);
                            J.put("valid", parts[26]);
                            J.put("errorcode", parts[27]);
                            J.put("timestampclient", Long.valueOf(parts[28]));
                            if (parts.length >= 30) {
                                J.put("maxspeedreached", Double.valueOf(parts[29]));
                            } else {
                                J.put("maxspeedreached",0);
                            }
                            J.put("gpsstartwarning", Integer.valueOf(parts[30]));
                            J.put("gpsendwarning", Integer.valueOf(parts[31]));
                            J.put("speed", parts[32]);
                            J.put("bearing", parts[33]);
                            J.put("angle", parts[34]);
                            J.put("rotations", Integer.valueOf(parts[35]));
                            if (parts.length >= 37) {
                                J.put("nnconfig", parts[36]);
                            }
                            // GPS start and end positions are read only from lines with 43 or more
                            // fields.
                            if (parts.length > 42) {
                                J.put("gpsstartepoch", Long.valueOf(parts[37]));
                                J.put("gpsstartlon", Double.valueOf(parts[38]));
                                J.put("gpsstartlat", Double.valueOf(parts[39]));
                                J.put("gpsendepoch", Long.valueOf(parts[40]));
                                J.put("gpsendlon", Double.valueOf(parts[41]));
                                J.put("gpsendlat", Double.valueOf(parts[42]));
                            }
                        }
                        res.put(J);

                        if(firstOnly) {
                            break;
                        }
                    } catch (Exception e) {
                        SessionUploader.logException("Parsing error in Jumpfile on line: " + lineNr + " error: " + e.getMessage(),e);
                    }
                }
                reader.close();
            }
        }
        Collections.sort(heights, Collections.<Double>reverseOrder());
        Collections.sort(airtime, Collections.<Double>reverseOrder());

        // Flagging needs at least five parsed jumps so that the third to fifth largest values
        // exist. Heights use error code 4 with a fallback of 10.0, and airtimes use code 5 with
        // 7.0.
        if(res.length() >= 5) {
           flagOutliers(res, heights, 4, "height",  10.0);
           flagOutliers(res, airtime,  5,  "airtime",  7.0);
        }

        // True only if at least one parsed jump is flagged (valid equal to 1) after flagging.
        hasInvalidJumps = false;
        for(int i = 0; i < res.length();i++){
            JsonObject J = (JsonObject) res.get(i);
            if(J.getInt("valid") == 1){
                hasInvalidJumps = true;
                break;
            }
        }
        return res;
    }

    public static JsonObject readMetadata(){
        // The path depends on directStorage, whereas the mark and purge methods always use
        // /prisavan.
        String fName = OrientationFusion.rootPath+((OrientationFusion.directStorage) ? "/metadata":"/prisavan/metadata");
        String content = "";
        try {
            File metaFile = new File(fName);
            if (metaFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(metaFile));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators and then parsed as one JSON object.
                    content += line;
                }
                reader.close();
            }
        }catch (Exception e){
            // A read error is logged, and any content read before it is still parsed.
            SessionUploader.logException("error reading metadtaa file "+OrientationFusion.rootPath+(OrientationFusion.directStorage ? "/metadata" : "/prisavan/metadata"),e);
        }
        // Parsing happens outside the try, so an exception from JsonObject reaches the caller. A
        // missing or empty file returns null.
        if(content != null && !content.equals("")) {
            JsonObject req = new JsonObject(content);
            return req;
        }else{
            return null;
        }
    }

    /**
     * The path under rootPath depends on directStorage. A missing file gives an empty array.
     */
    public static JsonArr readUnsavedJumps(boolean firstOnly) throws IOException{
        String fName = OrientationFusion.rootPath+((OrientationFusion.directStorage) ? "/unsaved_jumps":"/prisavan/unsaved_jumps");
        File jumpFile = new File(fName);
        if (jumpFile.exists()) {
            // There is no explicit close here: readJumpFile's try-with-resources closes the reader
            // that wraps this stream.
            FileInputStream fIn = new FileInputStream(jumpFile);
            return readJumpFile(fIn, firstOnly);
        }else{
            return new JsonArr();
        }
    }

    /**
     * Sets the status field 26 to "2" on the matching jump line, or field 24 on lines with 25 or
     * 26 fields. A matching line with fewer fields, or any non-integer first field, throws before
     * the file is rewritten. Unlike markJumpSkipped, lines containing skip are left out of the
     * rewritten file. The path is always under /prisavan.
     */
    public static void markJumpValid(final int jumpNr) throws IOException{
        File unsavedFile = new File(OrientationFusion.rootPath + "/prisavan/unsaved_jumps");
        String line = null;
        StringBuffer buf = new StringBuffer("");
        if (unsavedFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(unsavedFile));
            while ((line = reader.readLine()) != null) {
                if(line.contains("skip")){
                    continue;
                }
                String[] parts = line.split(";");
                if(Integer.valueOf(parts[0]).equals(jumpNr)){
                    if(parts.length > 26) {
                        parts[26] = "2";
                    }else{
                        parts[24] = "2";
                    }
                    buf.append(AppUtils.concat2(joinFields(parts),"\n"));
                }else{
                    buf.append(line+"\n");
                }
            }
            reader.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(unsavedFile,false));
            writer.write(buf.toString());
            writer.close();
        }
    }

    /**
     * Keeps every line except those containing skip or starting with error, then overwrites the
     * file with what remains.
     */
    public static void purgeUnsavedJumps()throws IOException{
        File unsavedFile = new File(OrientationFusion.rootPath+"/prisavan/unsaved_jumps");
        String line = null;
        StringBuffer buf = new StringBuffer("");
        if(unsavedFile.exists()){
            BufferedReader reader = new BufferedReader(new FileReader(unsavedFile));
            while((line = reader.readLine())!=null){
                if(line.contains("skip") || line.startsWith("error")){
                    continue;
                }else{
                    buf.append(line+"\n");
                }
            }
            reader.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(unsavedFile,false));
            writer.write(buf.toString());
            writer.close();
        }
    }

    public static String getUnsavedGpsPath(){
        // Gives /prisavan/unsaved_gps when directStorage is false and /unsaved_gps when it is
        // true.
        return  new StringBuilder().append(OrientationFusion.rootPath).append((!OrientationFusion.directStorage) ? "/prisavan/unsaved_gps" : "/unsaved_gps").toString();
    }

    /**
     * Returns null for an empty array. Otherwise it joins the fields with ';' and no trailing
     * separator; for example, {"7","1.2"} gives "7;1.2".
     */
    public static String joinFields(String[] fields) {
        final int len = fields.length;
        if(len == 0) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        out.append(fields[0]);
        for(int i = 1; i < len; i++) {
            out.append(';');
            out.append(fields[i]);
        }
        return out.toString();
    }

    /**
     * Returns true when the file is absent or was deleted, and false only when deletion fails.
     */
    public static boolean deletePrisavanFile(final String fileName) {
        final File f = new File(OrientationFusion.rootPath + "/prisavan/".concat(fileName));
        boolean result = !f.exists();
        if (f.exists()) {
            result = f.delete();
        }
        return result;
    }

}
