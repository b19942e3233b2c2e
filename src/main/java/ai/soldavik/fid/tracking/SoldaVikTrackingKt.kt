package ai.soldavik.fid.tracking
