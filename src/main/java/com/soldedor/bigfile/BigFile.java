package com.soldedor.bigfile;

/**
 * One file found by the big-file scan. Its type is derived from the extension of name in the
 * constructor.
 */
public class BigFile {
    public int type;
    /**
     * Intermediate index taken from the extension. It is -1 when the extension is not in the
     * table, and it is kept after construction.
     */
    public int extensionIndex;
    public String name;
    public String path;
    public long size;

    /**
     * These are the values setType() stores in type. They are per-instance fields, not static.
     */
    public final int APK = 8;
    public final int IMAGE = 1;
    public final int MUSIC = 2;
    public final int OTHER = 0;
    public final int PDF = 6;
    public final int PSD = 5;
    public final int VIDEO = 3;
    public final int WORD = 4;
    public final int ZIP = 7;

    /**
     * name must be non-null, because setType() reads it here.
     */
    public BigFile(String path, String name, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
        setType();
    }

    /**
     * Works in two steps: extension to extensionIndex, then extensionIndex to type.
     */
    private void setType() {
        // Takes the text after the last '.', lowercased, so "Song.MP3" yields "mp3". With no '.',
        // lastIndexOf gives -1 and the whole name is used, e.g. "README" becomes "readme" and gets
        // type 0.
        String extension = this.name.substring(this.name.lastIndexOf(".") + 1, this.name.length()).toLowerCase();
        // 扩展名先映射为序号，再由序号决定文件类型
        switch (extension.hashCode()) {
            case 3169:
                if (extension.equals("cd")) {
                    this.extensionIndex = 2;
                }
                break;
            case 3268712:
                if (extension.equals("jpeg")) {
                    this.extensionIndex = 2;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 96796:
                if (extension.equals("apk")) {
                    this.extensionIndex = 22;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 102340:
                if (extension.equals("gif")) {
                    this.extensionIndex = 3;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 105441:
                if (extension.equals("jpg")) {
                    this.extensionIndex = 0;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 111145:
                if (extension.equals("png")) {
                    this.extensionIndex = 1;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 52316:
                if (extension.equals("3gp")) {
                    this.extensionIndex = 12;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 96790:
                if (extension.equals("ape")) {
                    this.extensionIndex = 8;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 108273:
                if (extension.equals("mp4")) {
                    this.extensionIndex = 14;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 108308:
                if (extension.equals("mov")) {
                    this.extensionIndex = 15;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 3088960:
                if (extension.equals("docx")) {
                    this.extensionIndex = 18;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 99640:
                if (extension.equals("doc")) {
                    this.extensionIndex = 17;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 115312:
                if (extension.equals("txt")) {
                    this.extensionIndex = 16;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 117484:
                if (extension.equals("wav")) {
                    this.extensionIndex = 7;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 117835:
                if (extension.equals("wma")) {
                    this.extensionIndex = 6;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 120609:
                if (extension.equals("zip")) {
                    this.extensionIndex = 20;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 3504679:
                if (extension.equals("rmvb")) {
                    this.extensionIndex = 11;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 3643:
                if (extension.equals("rm")) {
                    this.extensionIndex = 13;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 108272:
                if (extension.equals("mp3")) {
                    this.extensionIndex = 5;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 96980:
                if (extension.equals("avi")) {
                    this.extensionIndex = 10;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 70564:
                if (extension.equals("GIF")) {
                    this.extensionIndex = 4;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 111297:
                if (extension.equals("psd")) {
                    this.extensionIndex = 19;
                    break;
                }
                this.extensionIndex = -1;
                break;
            case 110834:
                if (extension.equals("pdf")) {
                    this.extensionIndex = 21;
                    break;
                }
                this.extensionIndex = -1;
                break;
            default:
                this.extensionIndex = -1;
                break;
        }
        // Index ranges map to the constants above: 0-4 IMAGE, 5-9 MUSIC, 10-15 VIDEO, 16-18 WORD, 19 PSD, 20
        // ZIP, 21 PDF, 22 APK. Anything else, including -1, becomes OTHER (0). Example: "Clip.MOV"
        // gives "mov", extensionIndex = 15, type 3.
        switch (this.extensionIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.type = IMAGE;
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.type = MUSIC;
                return;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                this.type = VIDEO;
                return;
            case 16:
            case 17:
            case 18:
                this.type = WORD;
                return;
            case 19:
                this.type = PSD;
                return;
            case 20:
                this.type = ZIP;
                return;
            case 21:
                this.type = PDF;
                return;
            case 22:
                this.type = APK;
                return;
            default:
                this.type = OTHER;
                return;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Changing name does not recompute type or extensionIndex.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Overwrites type directly, and extensionIndex keeps the value derived from the name.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BigFile{type=");
        sb.append(this.type);
        sb.append(", name='");
        sb.append(this.name).append('\'').append(", path='");
        sb.append(this.path).append('\'').append(", size=");
        sb.append(this.size);
        sb.append('}');
        return sb.toString();
    }
}
