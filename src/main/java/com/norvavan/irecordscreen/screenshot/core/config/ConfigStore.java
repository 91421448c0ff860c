package com.norvavan.irecordscreen.screenshot.core.config;

/**
 * 配置信息存储接口
 */
public interface ConfigStore {

  /**
   * 获取配置信息 {@link RecordConfig}
   *
   * @return 配置实例，若无，则采用默认值
   */
  RecordConfig getConfig();

  /**
   * 写入配置信息
   */
  void setConfig(RecordConfig config);
}
