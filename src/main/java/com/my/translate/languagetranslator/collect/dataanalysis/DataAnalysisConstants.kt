/*
 * Names the events and parameters sent to usage statistics, plus the 0/1 switch values and a
 * master on/off flag. Every event key is a string prefixed "TB_" except USER_IMEI, and the keys
 * sit in a companion of the nested Keys interface so they read as DataAnalysisConstants.Keys.NAME.
 */
package com.my.translate.languagetranslator.collect.dataanalysis

// 数据统计常数
object DataAnalysisConstants {
  //开关
  val SWITCH_OFF = 0
  /**
   * Plain vals, not const, so each read goes through the object's getter rather than being
   * inlined.
   */
  val SWITCH_ON = 1

  // 数据收集总开关
  val IS_ENABLE_DATA_ANALYSIS = true

  /**
   * Keys declares no abstract members; it only scopes the companion holding the key strings.
   */
  interface Keys {
    companion object {
      //userimei
      val USER_IMEI = "user_imei"

      //局部翻译
      val PART_TRANSLATE = "TB_part_translate"
      /**
       * Each feature key pairs with two parameter keys formed by adding "_packagename" and
       * "_target_language" to its string; input and whole translation below follow the same
       * pattern.
       */
      val PART_TRANSLATE_PACKAGE = "TB_part_translate_packagename"
      val PART_TRANSLATE_TARGET_LANGUAGE = "TB_part_translate_target_language"

      val INPUT_TRANSLATE = "TB_input_translate"
      val INPUT_TRANSLATE_PACKAGE = "TB_input_translate_packagename"
      val INPUT_TRANSLATE_TARGET_LANGUAGE = "TB_input_translate_target_language"

      val WHOLE_TRANSLATE = "TB_whole_translate"
      val WHOLE_TRANSLATE_PACKAGE = "TB_whole_translate_packagename"
      val WHOLE_TRANSLATE_TARGET_LANGUAGE = "TB_whole_translate_target_language"

      val TRANSLATE_BALL_SWITCH_MANUAL_OPERATION = "TB_translate_ball_switch_manual_operation"
      val TRANSLATE_BALL_SWITCH_STATE = "TB_translate_ball_switch_state"
      val SELECT_TEXT_TRANSLATE = "TB_select_text_translate"
      val COPY_TEXT_TRANSLATE = "TB_copy_text_translate"
      val LANGUAGE_INUSE = "TB_language_inuse"
      /**
       * The _VALUE keys repeat the string of the key above with "_value" appended, as do those for
       * input target language and copy listening.
       */
      val LANGUAGE_INUSE_VALUE = "TB_language_inuse_value"
      val TARGET_LANGUEGE_FOR_INPUT = "TB_target_lanaguage_for_input"
      val TARGET_LANGUEGE_FOR_INPUT_VALUE = "TB_target_lanaguage_for_input_value"
      val LISTEN_COPY_SWITCH = "TB_listen_copy_switch"
      val LISTEN_COPY_SWITCH_VALUE = "TB_listen_copy_switch_value"
      val ACCESS_SERVICE_UNBIND = "TB_access_service_unbind"

      val GP_SCORE = "TB_gp_score"

      // 新手导览
      /**
       * 新手导览首次开始事件数
       */
      val USERGUIDE_START = "TB_userguide_start"
      /**
       * 用户进入权限设置界面的次数
       */
      val USERGUIDE_ACCESS_PERMISSION_SET = "TB_userguide_access_permission_set"
      /**
       * 成功打开权限开关数
       */
      val USERGUIDE_ACCESS_PERMISSION_FINISH = "TB_userguide_access_permission_finish"
      /**
       * 检测到权限未开一次的次数累集
       */
      val USERGUIDE_OVERLAY_PERMISSION_SET = "TB_userguide_overlay_permission_set"
      /**
       * 成功获得悬浮窗权限开关数
       */
      val USERGUIDE_OVERLAY_PERMISSION_FINISH = "TB_userguide_overlay_permission_finish"
      /**
       * 观看局部翻译视频完成次数
       */
      val USERGUIDE_PART_TRANSLATION_VIDEO_FINISH = "TB_userguide_part_translation_video_finish"
      /**
       * 观看输入翻译视频完成次数
       */
      val USERGUIDE_INPUT_TRANSLATION_VIDEO_FINISH = "TB_userguide_input_translation_video_finish"
      /**
       * 观看全局翻译视频完成次数
       */
      val USERGUIDE_WHOLE_TRANSLATION_VIDEO_FINISH = "TB_userguide_whole_translation_video_finish"
      /**
       * 新手导览成功完成事件数累计
       */
      val USERGUIDE_FINISH = "TB_userguide_finish"
      /**
       * 悬浮球移动的提示框被消除的数量
       */
      val LONGCLICK_TO_MOVE_HINT_DISMISS = "TB_longclick_to_move_hint_dismiss"
      /**
       * 悬浮球无网的设备的统计
       */
      val FLOATBALL_NONETWORK = "TB_floatball_nonetwork"
      /**
       * 权限检测界面成功跳转首页的事件
       */
      val PERMISSION_GUIDE_FINISH = "TB_permission_guide_finish"
    }
  }
}
