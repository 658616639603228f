/*
 * Static helpers that keep per-media memo text files under the app storage path. saveMemoWord
 * appends a memo line to a per-track file in memoAudio or memoVideo. It then mirrors the memo
 * through writeTmpMemo into a diffAudio_ or diffVideo_ file under tmp, and removeStaleTmp later
 * deletes those files by name. A separate noMediaStoreList.txt in the internal data folder records
 * path and speed pairs; addNoMediaEntry appends to it and isNoMediaListed searches it. Each method
 * returns false, skipping its read or write, unless external storage is mounted read-write.
 */
package app.media;

import android.os.Environment;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * メモに関する内部ファイル操作群のユーティリティクラス
 */
public abstract class MemoFiles {
	
	/**
	 * staleNamesに含まれる一時保存されたメモを削除する
	 * 
	 * @param usingAudioPlayer
	 * @param memoForOpen
	 * @param staleNames
	 * @return
	 */
	public static boolean removeStaleTmp(boolean usingAudioPlayer, boolean memoForOpen,HashSet staleNames) {
		String state = Environment.getExternalStorageState();
		boolean isExternalStorageReadable;
		boolean isExternalStorageWritable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		// Read-only media counts as unusable here as well; only MEDIA_MOUNTED lets the method go
		// on.
		if (!isExternalStorageReadable || !isExternalStorageWritable) {
			return false;
		}
		
		// Only the tmp folder is scanned. A missing folder returns false, while an empty folder
		// returns true.
		String filePath = AppUtils.getAppStoragePath() + "tmp";
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}
		File[] files = new File(filePath).listFiles();
		
		ArrayList<File> allFiles;
		if(files == null){
			allFiles = new ArrayList<File>();
		}else{
			allFiles = new ArrayList<File>(Arrays.asList(files));
		}
		
		// The prefix is written without the trailing underscore that writeTmpMemo uses, because
		// the comparison below takes the text before the first '_'.
		String audioOrVideoStr = "diffVideo";
		if(usingAudioPlayer){
			audioOrVideoStr = "diffAudio";
		}
		
		int startPos,separateLimit;
		for(int i=0;i<allFiles.size();i++){
			// Example: "diffAudio_song_120_memoWordWithPlayer1.txt" has its first '_' at index 9.
			// The prefix is therefore "diffAudio", and "song_120_memoWordWithPlayer1.txt" is the
			// part checked against staleNames.
			startPos = allFiles.get(i).getName().indexOf('_');
			if(startPos != -1 && allFiles.get(i).getName().substring(0, startPos).equals(audioOrVideoStr)){
				// For the example name the split yields 2 parts, so only a memoForOpen run deletes
				// it. A memoWithPlayer name yields 1 part and is deleted only when memoForOpen is
				// false.
				separateLimit = allFiles.get(i).getName().split("memoWordWithPlayer").length;
				if((memoForOpen && 1 < separateLimit) || (!memoForOpen && separateLimit < 2)){
					// staleNames must hold names without the diffAudio_ or diffVideo_ prefix.
					// Matching is exact and includes the .txt extension.
					if(staleNames.contains(allFiles.get(i).getName().substring(startPos+1))){
						// The return value of delete is not checked, so a true result from this
						// method only means the folder was scanned.
						new File(allFiles.get(i).getPath()).delete();
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * ファイル保存を必要としないspeedとして内部ファイルに登録済みかどうかを返す
	 * 
	 * @param nowPath
	 * @param speed
	 */
	public static boolean isNoMediaListed(String nowPath,int speed) {
		String state = Environment.getExternalStorageState();
		File fileref = new File(AppUtils.getInternalFilesPath() + "data");
		fileref.mkdirs();
		// This is the same file addNoMediaEntry appends to, holding one "path |@| speed" line per
		// entry.
		File file = new File(fileref, "noMediaStoreList.txt");
		String speedStr = String.valueOf(speed);
		boolean result = false;
		boolean isExternalStorageReadable;
		boolean isExternalStorageWritable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		if (isExternalStorageReadable && isExternalStorageWritable) {
			// A missing file throws FileNotFoundException, which is an IOException; it is caught
			// here and the result stays false.
			try (FileInputStream fin = new FileInputStream(file);
					BufferedReader in = new BufferedReader(new InputStreamReader(fin, "UTF-8"))) {
				String line;
				String[] lineArr;
				while ((line = in.readLine()) != null) {
					if(line.isEmpty()){continue;}
					// The -1 limit keeps trailing empty fields. A line such as "/music/a.mp3 |@|
					// 120" splits into "/music/a.mp3" and "120", and both parts are compared as
					// strings.
					lineArr = line.split(" \\|@\\| ", -1);
					// 再生中のpathと同じ（+speed）の内容が無いかを調べる
					if (nowPath.equals(lineArr[0]) && speedStr.equals(lineArr[1])) {
						result = true;
						// The first matching line decides the result, so duplicate entries make no
						// difference.
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 内部ファイルにメモを保存し、一時保存リストtmpにも同じ情報を保存する
	 * 
	 * @param playingPath
	 * @param speed
	 * @param begin
	 * @param end
	 * @param noteStr
	 * @param translated
	 * @param contentStr
	 * @param subjectNum
	 * @param memoForOpen
	 * @param usingAudioPlayer
	 * @param dateTimeStr
	 * @return
	 */
	public static boolean saveMemoWord(
		String playingPath,int speed,int begin,int end,String noteStr,String translated,String contentStr,int subjectNum,boolean memoForOpen, boolean usingAudioPlayer,String dateTimeStr) {
		String state = Environment.getExternalStorageState();
		String fileName;
		String speedStr = String.valueOf(speed);
		String memoType = "memoWithPlayer";
		boolean result = false;
		boolean isExternalStorageReadable;
		boolean isExternalStorageWritable;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		// A path of four characters or fewer is rejected and the method returns false.
		if ((playingPath.length()>4) && (isExternalStorageReadable && isExternalStorageWritable)) {
			
			try {
				String tmpKey;
				
				// keyの区切り文字は_にする
				int extPos = playingPath.lastIndexOf('.');
				// Without a '.' there is no extension to strip, so the method returns false before
				// any file is created.
				if(extPos >= 0){
					
					// keyは{playingPath}_{speed}
					int startPos = playingPath.substring(0,extPos).lastIndexOf('/');
					// Example: "/music/song.mp3" at speed 120 gives extPos 11, startPos 6 and the
					// key "song_120". When the path has no '/', startPos is -1 and the whole stem
					// is used.
					tmpKey = playingPath.substring(0,extPos).substring(startPos+1) + "_" + speedStr;
					
					// ファイル名={playingPath}_{speed}_{memoType}{No}.txt にする
					if(subjectNum == 0 || subjectNum == 1 || subjectNum == 2){ 
						if(memoForOpen){
							memoType = "memoWordWithPlayer";
						}
						// With that key and subject 1, memoForOpen true gives
						// "song_120_memoWordWithPlayer1.txt", and false gives
						// "song_120_memoWithPlayer1.txt".
						fileName = playingPath.substring(0,extPos).substring(startPos+1)+"_"+speedStr+"_"+memoType+String.valueOf(subjectNum)+".txt";
					}else{
						// A subject number other than 0, 1 or 2 is appended to a file literally
						// named "gomi".
						fileName = "gomi";
					}
				}else{return false;}

				File fileref;
				
				// usingAudioPlayer chooses between memoAudio and memoVideo; the same flag also
				// picks the tmp prefix in writeTmpMemo.
				if(usingAudioPlayer){
					fileref = new File(AppUtils.getAppStoragePath() + "memoAudio");
				}else{
					fileref = new File(AppUtils.getAppStoragePath() + "memoVideo");
				}
				
				fileref.mkdirs();
				File file = new File(fileref, fileName);
				FileOutputStream fout = null;
				OutputStreamWriter fw = null;
				
				// true opens the file in append mode, so each call adds one line and never
				// rewrites earlier memos. The writer uses the platform default charset.
				fout = new FileOutputStream(file, true);
				fw = new OutputStreamWriter(fout);
				
				String nowDateTimeStr = AppUtils.getDateTimeString();
				
				// The two-character sequence backslash-n is replaced first and real newlines
				// second, so the note becomes a single line with spaces.
				noteStr = noteStr.replace("\\n", " ");
				noteStr = noteStr.replace("\n", " ");
				
				translated = translated.replace("\\n", " ");
				translated = translated.replace("\n", " ");
				
				contentStr = contentStr.replace("\\n", " ");
				// Real line breaks in the content become the "_@_" marker, while a literal
				// backslash-n becomes a space.
				contentStr = contentStr.replace("\n", "_@_");
				
				dateTimeStr = dateTimeStr.replace("\\n", " ");
				dateTimeStr = dateTimeStr.replace("\n", "_@_");

				// Line layout: begin, end, a fixed 0, note, translation, content, save time, then
				// the caller's date string, for example "1500 |@| 3200 |@| 0 |@| ...".
				String content = String.format("%d |@| %d |@| %d |@| %s |@| %s |@| %s |@| %s |@| %s\n"
						,begin
						,end
						,0
						,noteStr
						,translated
						,contentStr
						,nowDateTimeStr
						,dateTimeStr
						);
				
				try {
					fw.write(content);
					fw.flush();
				} finally {
					// Closing the writer also closes fout. The close runs even when write throws,
					// and that IOException then reaches the catch below.
					fw.close();
				}
				
				
				// 一時保存リストtmpにも保存
				writeTmpMemo(tmpKey,begin,end,contentStr,contentStr,noteStr,"new",subjectNum,memoForOpen,0,usingAudioPlayer,dateTimeStr);
				
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 一時保存リストtmpにメモを保存する
	 * 
	 * @param playingPath
	 * @param begin
	 * @param end
	 * @param contentStr
	 * @param originalContentStr
	 * @param noteStr
	 * @param status
	 * @param subjectNum
	 * @param memoForOpen
	 * @param savedSpeed
	 * @param usingAudioPlayer
	 * @param dateTimeStr
	 * @return
	 */
	public static boolean writeTmpMemo(String playingPath,int begin,int end,String contentStr,String originalContentStr,String noteStr,String status,int subjectNum,boolean memoForOpen,int savedSpeed,boolean usingAudioPlayer,String dateTimeStr){
		String state = Environment.getExternalStorageState();
		String audioOrVideoStr;
		String fileName;
		String memoType = "memoWithPlayer";
		String tmpKey;
		boolean result = false;
		boolean isExternalStorageReadable;
		boolean isExternalStorageWritable;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		// When saveMemoWord is the caller, playingPath is the name_speed key rather than a full
		// path. Four characters or fewer return false.
		if ((playingPath.length()>4) && (isExternalStorageReadable && isExternalStorageWritable)) {
			
			try {
				
				if(usingAudioPlayer){
					audioOrVideoStr = "diffAudio_";
				}else{
					audioOrVideoStr = "diffVideo_";
				}
					
				// ファイル名=diff{Audio|Video}_{playingPath}_{memoType}{No}.txt にする
				if(subjectNum == 0 || subjectNum == 1 || subjectNum == 2){ 
					// startとendを秒単位にする
					int startTime,endTime=-1;
					String startStr = String.valueOf(begin);
					String endStr = String.valueOf(end);
					
					// Dropping the last three digits turns milliseconds into whole seconds: begin
					// 12345 and end 15000 give "12" and "15". A shorter end becomes start plus one
					// ("13" for that begin), except -1, which is kept as "-1".
					if(3 < startStr.length()){
						startStr = startStr.substring(0, startStr.length() - 3);
						if(3 < endStr.length()){
							endStr = endStr.substring(0, endStr.length() - 3);
						} else if(end != -1){
							startTime = AppUtils.parseIntOrDefault(startStr,0);
							endTime = startTime + 1;
							endStr = String.valueOf(endTime);
						}
					} else{
						// A begin of three characters or fewer, such as 800 or -1, becomes "0",
						// and a short end then becomes "1".
						if(3 < endStr.length()){
							endStr = endStr.substring(0, endStr.length() - 3);
						} else if(end != -1){
							startTime = AppUtils.parseIntOrDefault("0",0);
							endTime = startTime + 1;
							endStr = String.valueOf(endTime);
						}
						startStr = "0";
					}
					
					// Both branches build the file name and key the same way and differ only in
					// memoType. Example: key "song_120", subject 2 and memoForOpen give the file
					// "diffAudio_song_120_memoWordWithPlayer2.txt" and the tmpKey
					// "song_120_memoWordWithPlayer2_12_15".
					if(memoForOpen){ 
						memoType = "memoWordWithPlayer";
						fileName = audioOrVideoStr + playingPath + "_" +memoType+String.valueOf(subjectNum)+".txt";
						// keyは{playingPath}_{memoType}{No}_{begin}_{end}
						tmpKey = playingPath + "_" +memoType+String.valueOf(subjectNum)+"_" + startStr + "_" + endStr;
						
					}else{
						fileName = audioOrVideoStr + playingPath + "_" +memoType+String.valueOf(subjectNum)+".txt";
						// keyは{playingPath}_{memoType}{No}_{begin}_{end}
						tmpKey = playingPath + "_" +memoType+String.valueOf(subjectNum)+"_" + startStr + "_" + endStr;
					}
				}else{
					// Any other subject number is written to tmp/gomi under the key "gomi".
					tmpKey = "gomi";
					fileName = "gomi";
				}
				
				File fileref = new File(AppUtils.getAppStoragePath() + "tmp");

				fileref.mkdirs();
				File file = new File(fileref, fileName);
				FileOutputStream fout = null;
				OutputStreamWriter fw = null;
				
				// Because the file is appended to, saving the same range again adds a new line
				// rather than replacing the old one.
				fout = new FileOutputStream(file, true);
				fw = new OutputStreamWriter(fout);
				
				// 現在の日時を保存
				String nowDateTimeStr = AppUtils.getDateTimeString();
				
				// Here a literal backslash-n also becomes "_@_", whereas saveMemoWord turns it
				// into a space.
				contentStr = contentStr.replace("\\n", "_@_");
				contentStr = contentStr.replace("\n", "_@_");
				
				originalContentStr = originalContentStr.replace("\\n", "_@_");
				originalContentStr = originalContentStr.replace("\n", "_@_");
				
				noteStr = noteStr.replace("\\n", " ");
				noteStr = noteStr.replace("\n", "_@_");
				
				// replaceAll takes a regex, and the pattern backslash-n matches a real newline. A
				// literal backslash-n in the date string is therefore kept.
				dateTimeStr = dateTimeStr.replaceAll("\\n", "_@_");
				dateTimeStr = dateTimeStr.replace("\n", "_@_");

				// Line layout: key, content, original content, note, status, speed, save time,
				// then the caller's date string; speed is the only numeric field.
				String content = String.format("%s |@| %s |@| %s |@| %s |@| %s |@| %d |@| %s |@| %s\n"
						,tmpKey
						,contentStr
						,originalContentStr
						,noteStr
						,status
						,savedSpeed
						,nowDateTimeStr
						,dateTimeStr
						);
				
				try {
					fw.write(content);
					fw.flush();
				} finally {
					fw.close();
				}

				// true means only that this one line was appended.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * ファイル保存を必要としないspeedを内部ファイルに新規設定する
	 * 
	 * @param nowPath
	 * @param speed
	 */
	public static boolean addNoMediaEntry(String nowPath,int speed) {
		String state = Environment.getExternalStorageState();
		FileOutputStream fout;
		OutputStreamWriter fw;
		File fileref;
		File file;
		boolean result = false;
		boolean isExternalStorageReadable;
		boolean isExternalStorageWritable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		// Entries are appended without checking for an existing one, so the file can hold
		// duplicates; isNoMediaListed stops at the first match either way.
		if (isExternalStorageReadable && isExternalStorageWritable) {
			try {
				fileref = new File(AppUtils.getInternalFilesPath() + "data");
				fileref.mkdirs();
				file = new File(fileref, "noMediaStoreList.txt");
				fout = new FileOutputStream(file, true);
				fw = new OutputStreamWriter(fout);
				try {
					// Example: path "/music/a.mp3" with speed 120 appends "/music/a.mp3 |@| 120",
					// which isNoMediaListed splits back into path and speed.
					fw.write(String.format("%s |@| %d\n", nowPath,speed));
					fw.flush();
				} finally {
					fw.close();
				}
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
