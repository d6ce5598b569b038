package com.dralavo.davinci.editor.timeline

/**
 * Kind of timeline change; Do and UnDo pairs mark an action and its undo.
 */
enum class UpdateType {
    TemplateInit,  // 模板初始化
    TemplateClear, // 模板清理
    EffectResReplace, // 人像替换
    AddSticker, // 添加贴纸
    RemoveAdd, // 删除贴纸
    Remove, // 删除贴纸
    Copy, // Copy贴纸
    AddText, // 添加文字
    TransformDo, // 贴纸具体修改
    TransformUnDo, // 贴纸撤销修改
    LayerMove, // 贴纸层级变化
    TemplateChange, // 模板切换
    PortraitRemoveDo, // 抠图
    PortraitRemoveUnDo, // 抠图撤销
    PortraitReplace, // 抠图替换
    EffectAddDo, // 新增特效
    EffectAddUnDo  // 撤销新增特效
}
