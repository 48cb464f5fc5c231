package com.lanbenex.lvshitong.geren;

import com.lanbenex.lvshitong.myanjian.PhotoUploadActivityForGrxx;

/**
 * 注册时选择证件照片：选中或拍好的照片以结果码1返回其路径（filePath），不上传。
 */
public class RegiPhotoActivity extends PhotoUploadActivityForGrxx {
}
