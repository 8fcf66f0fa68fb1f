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
    public int i;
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
     * Works in two steps: extension to index i, then i to type.
     */
    private void setType() {
        // Takes the text after the last '.', lowercased, so "Song.MP3" yields "mp3". With no '.',
        // lastIndexOf gives -1 and the whole name is used, e.g. "README" becomes "readme" and gets
        // type 0.
        String lowerCase = this.name.substring(this.name.lastIndexOf(".") + 1, this.name.length()).toLowerCase();
        // 扩展名先映射为序号，再由序号决定文件类型
        switch (lowerCase.hashCode()) {
            case 3169:
                if (lowerCase.equals("cd")) {
                    this.i = 2;
                }
                break;
            case 3268712:
                if (lowerCase.equals("jpeg")) {
                    this.i = 2;
                    break;
                }
                this.i = -1;
                break;
            case 96796:
                if (lowerCase.equals("apk")) {
                    this.i = 22;
                    break;
                }
                this.i = -1;
                break;
            case 102340:
                if (lowerCase.equals("gif")) {
                    this.i = 3;
                    break;
                }
                this.i = -1;
                break;
            case 105441:
                if (lowerCase.equals("jpg")) {
                    this.i = 0;
                    break;
                }
                this.i = -1;
                break;
            case 111145:
                if (lowerCase.equals("png")) {
                    this.i = 1;
                    break;
                }
                this.i = -1;
                break;
            case 52316:
                if (lowerCase.equals("3gp")) {
                    this.i = 12;
                    break;
                }
                this.i = -1;
                break;
            case 96790:
                if (lowerCase.equals("ape")) {
                    this.i = 8;
                    break;
                }
                this.i = -1;
                break;
            case 108273:
                if (lowerCase.equals("mp4")) {
                    this.i = 14;
                    break;
                }
                this.i = -1;
                break;
            case 108308:
                if (lowerCase.equals("mov")) {
                    this.i = 15;
                    break;
                }
                this.i = -1;
                break;
            case 3088960:
                if (lowerCase.equals("docx")) {
                    this.i = 18;
                    break;
                }
                this.i = -1;
                break;
            case 99640:
                if (lowerCase.equals("doc")) {
                    this.i = 17;
                    break;
                }
                this.i = -1;
                break;
            case 115312:
                if (lowerCase.equals("txt")) {
                    this.i = 16;
                    break;
                }
                this.i = -1;
                break;
            case 117484:
                if (lowerCase.equals("wav")) {
                    this.i = 7;
                    break;
                }
                this.i = -1;
                break;
            case 117835:
                if (lowerCase.equals("wma")) {
                    this.i = 6;
                    break;
                }
                this.i = -1;
                break;
            case 120609:
                if (lowerCase.equals("zip")) {
                    this.i = 20;
                    break;
                }
                this.i = -1;
                break;
            case 3504679:
                if (lowerCase.equals("rmvb")) {
                    this.i = 11;
                    break;
                }
                this.i = -1;
                break;
            case 3643:
                if (lowerCase.equals("rm")) {
                    this.i = 13;
                    break;
                }
                this.i = -1;
                break;
            case 108272:
                if (lowerCase.equals("mp3")) {
                    this.i = 5;
                    break;
                }
                this.i = -1;
                break;
            case 96980:
                if (lowerCase.equals("avi")) {
                    this.i = 10;
                    break;
                }
                this.i = -1;
                break;
            case 70564:
                if (lowerCase.equals("GIF")) {
                    this.i = 4;
                    break;
                }
                this.i = -1;
                break;
            case 111297:
                if (lowerCase.equals("psd")) {
                    this.i = 19;
                    break;
                }
                this.i = -1;
                break;
            case 110834:
                if (lowerCase.equals("pdf")) {
                    this.i = 21;
                    break;
                }
                this.i = -1;
                break;
            default:
                this.i = -1;
                break;
        }
        // Index ranges map to the constants above: 0-4 IMAGE, 5-9 MUSIC, 10-15 VIDEO, 16-18 WORD, 19 PSD, 20
        // ZIP, 21 PDF, 22 APK. Anything else, including -1, becomes OTHER (0). Example: "Clip.MOV"
        // gives "mov", i = 15, type 3.
        switch (this.i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.type = 1;
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.type = 2;
                return;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                this.type = 3;
                return;
            case 16:
            case 17:
            case 18:
                this.type = 4;
                return;
            case 19:
                this.type = 5;
                return;
            case 20:
                this.type = 7;
                return;
            case 21:
                this.type = 6;
                return;
            case 22:
                this.type = 8;
                return;
            default:
                this.type = 0;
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
     * Changing name does not recompute type or i.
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
     * Overwrites type directly, and i keeps the value derived from the name.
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
