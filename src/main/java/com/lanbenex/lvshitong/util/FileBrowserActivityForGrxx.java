package com.lanbenex.lvshitong.util;

import com.lanbenex.lvshitong.geren.RegiFileActivityOld;

/**
 * 个人信息页选择扫描件用的文件浏览：与注册时相同，点击文件后以结果码1返回其路径（filePath），不上传。
 */
public class FileBrowserActivityForGrxx extends RegiFileActivityOld {
}
